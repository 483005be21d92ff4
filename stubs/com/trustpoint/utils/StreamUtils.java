// Stand-in for the toolkit's stream helpers.
package com.trustpoint.utils;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
  public static byte[] readAll(InputStream in) throws IOException {
    return in.readAllBytes();
  }
}
