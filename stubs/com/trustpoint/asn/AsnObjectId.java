// Stand-in for the ASN.1 toolkit's OBJECT IDENTIFIER.
package com.trustpoint.asn;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class AsnObjectId extends AsnObject {
  public AsnObjectId() {
    tag = 0x06;
  }

  public AsnObjectId(String dotted) {
    this();
    String[] arcs = dotted.split("\\.");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 1; i < arcs.length; i++) {
      BigInteger arc = new BigInteger(arcs[i]);
      if (i == 1) {
        arc = arc.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
      }
      for (int shift = (arc.bitLength() - 1) / 7 * 7; shift >= 0; shift -= 7) {
        out.write(arc.shiftRight(shift).intValue() & 0x7F | (shift > 0 ? 0x80 : 0));
      }
    }
    content = out.toByteArray();
  }

  /** The dotted form, e.g. "1.3.132.0.35". */
  public String getValue() {
    StringBuilder dotted = new StringBuilder();
    BigInteger arc = BigInteger.ZERO;
    for (byte b : content) {
      arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
      if ((b & 0x80) == 0) {
        if (dotted.length() == 0) {
          int first = Math.min(arc.divide(BigInteger.valueOf(40)).intValue(), 2);
          arc = arc.subtract(BigInteger.valueOf(40L * first));
          dotted.append(first);
        }
        dotted.append('.').append(arc);
        arc = BigInteger.ZERO;
      }
    }
    return dotted.toString();
  }

  public String toString() {
    return "Oid " + getValue();
  }
}
