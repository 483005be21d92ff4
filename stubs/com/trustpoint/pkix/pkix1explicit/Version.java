// Stand-in for the toolkit's certificate Version: 2 is v3.
package com.trustpoint.pkix.pkix1explicit;

import com.trustpoint.asn.AsnInteger;

public class Version extends AsnInteger {
  public Version(int version) {
    super(version);
  }
}
