// Stand-in for the toolkit's PKCS#10 CertificationRequestInfo: version, subject, key and [0] attributes.
package com.trustpoint.pkcs.pkcs10;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;
import com.trustpoint.pkcs.pkcs7.IgnorableAttributes;
import com.trustpoint.pkix.pkix1explicit.Name;
import com.trustpoint.pkix.pkix1explicit.SubjectPublicKeyInfo;

public class CertificationRequestInfo extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    return index == 1 ? new Name() : index == 2 ? new SubjectPublicKeyInfo() : index == 3 ? new IgnorableAttributes() : super.element(index, tag);
  }
}
