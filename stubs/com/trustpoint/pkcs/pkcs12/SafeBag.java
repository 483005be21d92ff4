// Stand-in for the toolkit's SafeBag: bag type, [0] explicit value and bag attributes.
package com.trustpoint.pkcs.pkcs12;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;
import com.trustpoint.pkcs.pkcs7.IgnorableAttributes;

public class SafeBag extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    return index == 2 ? new IgnorableAttributes() : super.element(index, tag);
  }
}
