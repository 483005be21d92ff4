// Stand-in for the toolkit's DistributionPoint; its [0] element is the DistributionPointName.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;

public class DistributionPoint extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    return tag == 0xA0 ? new DistributionPointName() : super.element(index, tag);
  }
}
