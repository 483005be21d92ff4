// Stand-in for the ASN.1 toolkit's SEQUENCE.
package com.trustpoint.asn;

public class AsnSequence extends AsnObject {
  public AsnSequence(AsnObject... elements) {
    super(0x30, elements);
  }
}
