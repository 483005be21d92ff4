// Stand-in for the ASN.1 toolkit's OCTET STRING; other primitives it has no type for decode to it too.
package com.trustpoint.asn;

public class AsnOctetString extends AsnObject {
  public AsnOctetString() {
    tag = 0x04;
  }

  public AsnOctetString(byte[] value) {
    this();
    content = value.clone();
  }

  public byte[] getValue() {
    return content.clone();
  }

  public void setValue(byte[] value) {
    content = value.clone();
  }
}
