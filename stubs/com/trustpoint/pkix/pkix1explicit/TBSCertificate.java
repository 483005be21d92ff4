// Stand-in for the toolkit's TBSCertificate, the signed part of a certificate.
package com.trustpoint.pkix.pkix1explicit;

import com.trustpoint.asn.AsnBitString;
import com.trustpoint.asn.AsnInteger;
import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;

public class TBSCertificate extends AsnSequence {
  public TBSCertificate() {
  }

  /** Null leaves out an optional field; a null signature algorithm is set when the certificate is signed. */
  public TBSCertificate(Version version, AsnInteger serialNumber, AlgorithmIdentifier signature, Name issuer,
      Validity validity, Name subject, SubjectPublicKeyInfo subjectPublicKeyInfo, AsnBitString issuerUniqueID,
      AsnBitString subjectUniqueID, Extensions extensions) {
    if (version != null) {
      elements.add(new AsnObject(0xA0, version));
    }
    elements.add(serialNumber);
    elements.add(signature != null ? signature : new AlgorithmIdentifier());
    elements.add(issuer);
    elements.add(validity);
    elements.add(subject);
    elements.add(subjectPublicKeyInfo);
    if (issuerUniqueID != null) {
      elements.add(issuerUniqueID.tag(0x81));
    }
    if (subjectUniqueID != null) {
      elements.add(subjectUniqueID.tag(0x82));
    }
    if (extensions != null) {
      elements.add(new AsnObject(0xA3, extensions));
    }
  }

  /** Field n counted from the serial number (0), whether or not the version is present. */
  AsnObject field(int n) {
    return getValue(n + (getValue(0) instanceof AsnInteger ? 0 : 1));
  }

  void setSignature(AlgorithmIdentifier signature) {
    elements.set(getValue(0) instanceof AsnInteger ? 1 : 2, signature);
  }

  protected AsnObject element(int index, int tag) {
    switch (index == 0 ? 0 : index - (getValue(0) instanceof AsnInteger ? 0 : 1)) {
    case 1: return new AlgorithmIdentifier();
    case 2: case 4: return new Name();
    case 3: return new Validity();
    case 5: return new SubjectPublicKeyInfo();
    default: return tag == 0xA3 ? new AsnObject().of(Extensions::new) : super.element(index, tag);
    }
  }
}
