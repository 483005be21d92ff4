// Stand-in for the toolkit's SafeContents, a sequence of SafeBag.
package com.trustpoint.pkcs.pkcs12;

import com.trustpoint.asn.AsnSequence;

public class SafeContents extends AsnSequence {
  public SafeContents() {
    of(SafeBag::new);
  }
}
