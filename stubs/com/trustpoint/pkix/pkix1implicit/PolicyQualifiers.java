// Stand-in for the toolkit's sequence of PolicyQualifierInfo.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnSequence;

public class PolicyQualifiers extends AsnSequence {
  public PolicyQualifiers() {
    of(PolicyQualifierInfo::new);
  }
}
