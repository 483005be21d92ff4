// Stand-in for the ASN.1 toolkit's INTEGER.
package com.trustpoint.asn;

import java.math.BigInteger;

public class AsnInteger extends AsnObject {
  public AsnInteger() {
    tag = 0x02;
  }

  /** The bytes are the value's unsigned magnitude, so the INTEGER is never negative. */
  public AsnInteger(byte[] value) {
    this();
    content = new BigInteger(1, value).toByteArray();
  }

  public AsnInteger(int value) {
    this();
    content = BigInteger.valueOf(value).toByteArray();
  }

  public BigInteger getValue() {
    return new BigInteger(content);
  }

  public int getInt() {
    return getValue().intValue();
  }
}
