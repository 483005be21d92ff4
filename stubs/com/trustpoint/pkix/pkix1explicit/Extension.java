// Stand-in for the toolkit's Extension: an OID, an optional critical flag and the value's DER.
package com.trustpoint.pkix.pkix1explicit;

import com.trustpoint.asn.AsnOctetString;
import com.trustpoint.asn.AsnSequence;

public class Extension extends AsnSequence {
  /** The DER encoding that the extension's value octets hold. */
  public byte[] getValue() {
    return ((AsnOctetString) getValue(size() - 1)).getValue();
  }
}
