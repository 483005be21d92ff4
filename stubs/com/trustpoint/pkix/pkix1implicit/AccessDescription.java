// Stand-in for the toolkit's AccessDescription: an access method OID and a location.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;

public class AccessDescription extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    return index == 1 ? new GeneralName() : super.element(index, tag);
  }
}
