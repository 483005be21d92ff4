// Stand-in for the toolkit's AuthorityInfoAccessSyntax, a sequence of AccessDescription.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnSequence;

public class AuthorityInfoAccessSyntax extends AsnSequence {
  public AuthorityInfoAccessSyntax() {
    of(AccessDescription::new);
  }
}
