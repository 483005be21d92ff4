// Stand-in for the toolkit's set of attributes, as bag attributes and request attributes use it.
package com.trustpoint.pkcs.pkcs7;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSetOfAny;
import com.trustpoint.pkix.pkix1explicit.Attribute;

public class IgnorableAttributes extends AsnSetOfAny {
  public IgnorableAttributes(AsnObject... attributes) {
    super(attributes);
    of(Attribute::new);
  }
}
