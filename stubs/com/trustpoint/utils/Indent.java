// Stand-in for the toolkit's indentation helper.
package com.trustpoint.utils;

public class Indent {
  public static String indent(int level) {
    return " ".repeat(level);
  }
}
