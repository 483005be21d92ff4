// Stand-in for the toolkit's CRLDistPointsSyntax, a sequence of DistributionPoint.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnSequence;

public class CRLDistPointsSyntax extends AsnSequence {
  public CRLDistPointsSyntax() {
    of(DistributionPoint::new);
  }
}
