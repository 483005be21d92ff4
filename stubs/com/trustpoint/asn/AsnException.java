// Stand-in for the ASN.1 toolkit's decoding error.
package com.trustpoint.asn;

import java.io.IOException;

public class AsnException extends IOException {
  public AsnException(String message) {
    super(message);
  }
}
