// Stand-in for the toolkit's DistributionPointName, a choice: [0] full name (GeneralNames) or [1] relative name.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnObject;

public class DistributionPointName extends AsnObject {
  protected AsnObject element(int index, int tag) {
    return tag == 0xA0 ? new GeneralNames() : super.element(index, tag);
  }

  public AsnObject getChoice() {
    return getValue(0);
  }
}
