// Stand-in for the toolkit's GeneralNames, a sequence of GeneralName.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnSequence;

public class GeneralNames extends AsnSequence {
  public GeneralNames() {
    of(GeneralName::new);
  }

  public GeneralName getName(int index) {
    return (GeneralName) getValue(index);
  }
}
