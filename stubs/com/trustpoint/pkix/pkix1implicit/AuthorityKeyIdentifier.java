// Stand-in for the toolkit's AuthorityKeyIdentifier; element 0 is its [0] key identifier, an octet string, or null when absent.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnOctetString;
import com.trustpoint.asn.AsnSequence;

public class AuthorityKeyIdentifier extends AsnSequence {
  public AsnObject getValue(int index) {
    AsnObject value = super.getValue(index);
    return index == 0 && !(value instanceof AsnOctetString) ? null : value;
  }
}
