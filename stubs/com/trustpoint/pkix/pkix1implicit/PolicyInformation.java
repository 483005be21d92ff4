// Stand-in for the toolkit's PolicyInformation: a policy OID and its qualifiers.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;

public class PolicyInformation extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    return index == 1 ? new PolicyQualifiers() : super.element(index, tag);
  }
}
