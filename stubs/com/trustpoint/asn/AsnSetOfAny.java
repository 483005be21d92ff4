// Stand-in for the ASN.1 toolkit's SET OF.
package com.trustpoint.asn;

public class AsnSetOfAny extends AsnObject {
  public AsnSetOfAny(AsnObject... elements) {
    super(0x31, elements);
  }
}
