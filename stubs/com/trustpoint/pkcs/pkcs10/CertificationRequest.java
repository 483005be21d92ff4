// Stand-in for the toolkit's PKCS#10 CertificationRequest.
package com.trustpoint.pkcs.pkcs10;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;
import com.trustpoint.pkix.pkix1explicit.Name;
import com.trustpoint.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.trustpoint.pkix.pkix1explicit.SubjectPublicKeyInfo;

public class CertificationRequest extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    return index == 0 ? new CertificationRequestInfo() : index == 1 ? new SignatureAlgorithmIdentifier() : super.element(index, tag);
  }

  public String getSubjectName() {
    return ((Name) getValue(0).getValue(1)).getRDNSequence();
  }

  public SubjectPublicKeyInfo getKeyInfo() {
    return (SubjectPublicKeyInfo) getValue(0).getValue(2);
  }

  public PublicKey getPublicKey() throws NoSuchAlgorithmException, IOException {
    return getKeyInfo().getPublicKey();
  }
}
