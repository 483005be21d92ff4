// Stand-in for the ASN.1 toolkit's BIT STRING.
package com.trustpoint.asn;

public class AsnBitString extends AsnObject {
  public AsnBitString() {
    tag = 0x03;
  }

  /** A bit string of whole bytes. */
  public AsnBitString(byte[] bits) {
    this();
    content = new byte[bits.length + 1];
    System.arraycopy(bits, 0, content, 1, bits.length);
  }
}
