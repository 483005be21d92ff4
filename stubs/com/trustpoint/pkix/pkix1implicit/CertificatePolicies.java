// Stand-in for the toolkit's CertificatePolicies, a sequence of PolicyInformation.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnSequence;

public class CertificatePolicies extends AsnSequence {
  public CertificatePolicies() {
    of(PolicyInformation::new);
  }
}
