// Stand-in for the toolkit's Attribute: its values decode by the attribute's type.
package com.trustpoint.pkix.pkix1explicit;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnObjectId;
import com.trustpoint.asn.AsnSequence;
import com.trustpoint.asn.AsnSetOfAny;

public class Attribute extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    if (index != 1) {
      return super.element(index, tag);
    }
    String type = ((AsnObjectId) getValue(0)).getValue();
    AsnObject values = new AsnSetOfAny();
    if (type.equals("1.2.840.113549.1.9.7")) {
      values.of(DirectoryString::new); // challengePassword
    } else if (type.equals("1.2.840.113549.1.9.14")) {
      values.of(Extensions::new); // extensionRequest
    }
    return values;
  }
}
