// Stand-in for the toolkit's array helpers.
package com.trustpoint.utils;

public class ArrayUtils {
  /** Upper-case hex, the bytes separated by the given character, e.g. "0A:FF". */
  public static String toHex(byte[] bytes, char separator) {
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes) {
      if (hex.length() > 0) {
        hex.append(separator);
      }
      hex.append(String.format("%02X", b & 0xFF));
    }
    return hex.toString();
  }
}
