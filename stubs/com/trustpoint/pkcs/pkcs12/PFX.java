// Stand-in for the toolkit's PFX: version, authenticated safe and MAC data.
package com.trustpoint.pkcs.pkcs12;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;
import com.trustpoint.pkcs.pkcs7.ContentInfo;

public class PFX extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    return index == 1 ? new ContentInfo() : index == 2 ? new MacData() : super.element(index, tag);
  }
}
