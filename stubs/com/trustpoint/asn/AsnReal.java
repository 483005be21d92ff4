// Stand-in for the ASN.1 toolkit's REAL.
package com.trustpoint.asn;

import java.math.BigInteger;
import java.util.Arrays;

public class AsnReal extends AsnObject {
  public AsnReal() {
    tag = 0x09;
  }

  public double getDouble() {
    if (content.length == 0) {
      return 0;
    }
    int first = content[0] & 0xFF;
    if ((first & 0x80) == 0) {
      // 0x40 to 0x43 are the special values; otherwise decimal text after the first byte.
      double[] special = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN, -0.0 };
      return (first & 0x40) != 0 ? special[first & 3] : Double.parseDouble(new String(content, 1, content.length - 1).trim().replace(',', '.'));
    }
    // Binary: value = sign * mantissa * 2^scale * base^exponent.
    int exponentLength = (first & 3) == 3 ? content[1] & 0xFF : (first & 3) + 1;
    int start = (first & 3) == 3 ? 2 : 1;
    int exponent = new BigInteger(Arrays.copyOfRange(content, start, start + exponentLength)).intValue();
    BigInteger mantissa = new BigInteger(1, Arrays.copyOfRange(content, start + exponentLength, content.length));
    int bitsPerDigit = new int[] { 1, 3, 4, 1 }[(first >> 4) & 3];
    double value = mantissa.doubleValue() * Math.pow(2, bitsPerDigit * exponent + ((first >> 2) & 3));
    return (first & 0x40) != 0 ? -value : value;
  }
}
