// Stand-in for the ASN.1 toolkit's BIT STRING of named bits.
package com.trustpoint.asn;

import java.util.BitSet;

public class AsnNamedBitString extends AsnBitString {
  /** Bit i is named bit i: the first byte's most significant bit is bit 0. */
  public BitSet getValue() {
    BitSet bits = new BitSet();
    for (int i = 0; i < 8 * (content.length - 1); i++) {
      bits.set(i, (content[1 + i / 8] & (0x80 >> (i % 8))) != 0);
    }
    return bits;
  }
}
