// Stand-in for the toolkit's BasicConstraints: cA BOOLEAN DEFAULT FALSE, pathLenConstraint INTEGER OPTIONAL.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnInteger;
import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnOctetString;
import com.trustpoint.asn.AsnSequence;

public class BasicConstraints extends AsnSequence {
  /** The BOOLEAN, which has no type of its own here, decodes to an octet string. */
  public boolean isCA() {
    return getValue(0) instanceof AsnOctetString && ((AsnOctetString) getValue(0)).getValue()[0] != 0;
  }

  /** -1 when there is no path length constraint. */
  public int pathLength() {
    AsnObject last = getValue(size() - 1);
    return last instanceof AsnInteger ? ((AsnInteger) last).getInt() : -1;
  }
}
