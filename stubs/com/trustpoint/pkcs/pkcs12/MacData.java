// Stand-in for the toolkit's MacData: the MAC as a DigestInfo, its salt and its iteration count.
package com.trustpoint.pkcs.pkcs12;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;
import com.trustpoint.pkcs.pkcs7.DigestInfo;

public class MacData extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    return index == 0 ? new DigestInfo() : super.element(index, tag);
  }
}
