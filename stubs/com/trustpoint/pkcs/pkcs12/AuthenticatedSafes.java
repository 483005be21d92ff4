// Stand-in for the toolkit's AuthenticatedSafe, a sequence of ContentInfo.
package com.trustpoint.pkcs.pkcs12;

import com.trustpoint.asn.AsnSequence;
import com.trustpoint.pkcs.pkcs7.ContentInfo;

public class AuthenticatedSafes extends AsnSequence {
  public AuthenticatedSafes() {
    of(ContentInfo::new);
  }
}
