// Stand-in for the toolkit's X.509 Certificate; the JDK signs it and makes its key and digests.
package com.trustpoint.pkix.pkix1explicit;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;

import com.trustpoint.asn.AsnBitString;
import com.trustpoint.asn.AsnException;
import com.trustpoint.asn.AsnInteger;
import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;
import com.trustpoint.security.SecurityUtils;
import com.trustpoint.utils.ArrayUtils;

public class Certificate extends AsnSequence {
  public Certificate() {
  }

  public Certificate(TBSCertificate tbsCertificate) {
    super(tbsCertificate);
  }

  protected AsnObject element(int index, int tag) {
    return index == 0 ? new TBSCertificate() : index == 1 ? new SignatureAlgorithmIdentifier() : super.element(index, tag);
  }

  /** Throws AsnException where a certificate's fields are missing, e.g. for a certification request. */
  public void decode(byte[] der, int encodingRules) throws AsnException {
    super.decode(der, encodingRules);
    if (!(getValue(2) instanceof AsnBitString) || tbs().field(5) == null || !(tbs().field(0) instanceof AsnInteger)) {
      throw new AsnException("Not a certificate");
    }
  }

  private TBSCertificate tbs() {
    return (TBSCertificate) getValue(0);
  }

  /** Signs the TBSCertificate with the named algorithm, e.g. "SHA512withECDSA"; random may be null. */
  public void sign(String algorithm, SecureRandom random, PrivateKey key) throws NoSuchAlgorithmException, IOException {
    tbs().setSignature(new AlgorithmIdentifier(algorithm));
    Signature signature = Signature.getInstance(algorithm);
    try {
      signature.initSign(key, random);
      signature.update(tbs().encode(2));
      elements.subList(1, size()).clear();
      elements.add(new AlgorithmIdentifier(algorithm));
      elements.add(new AsnBitString(signature.sign()));
    } catch (GeneralSecurityException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** The serial number's magnitude, without a leading sign byte. */
  public byte[] getSerialNumber() {
    byte[] serial = ((AsnInteger) tbs().field(0)).getValue().toByteArray();
    return serial.length > 1 && serial[0] == 0 ? Arrays.copyOfRange(serial, 1, serial.length) : serial;
  }

  public Name getIssuerName() {
    return (Name) tbs().field(2);
  }

  public Validity getValidity() {
    return (Validity) tbs().field(3);
  }

  public Name getSubjectName() {
    return (Name) tbs().field(4);
  }

  public SubjectPublicKeyInfo getPublicKeyInfo() {
    return (SubjectPublicKeyInfo) tbs().field(5);
  }

  public PublicKey getPublicKey() throws NoSuchAlgorithmException, IOException {
    return getPublicKeyInfo().getPublicKey();
  }

  public String getPublicKeyAlg() {
    return getPublicKeyInfo().getAlgorithm();
  }

  public String getSignatureAlg() {
    return ((AlgorithmIdentifier) getValue(1)).getAlgorithm();
  }

  public String getSignatureAlgObjectIdentifier() {
    return ((AlgorithmIdentifier) getValue(1)).getObjectIdentifier();
  }

  /** The extensions, or null when the certificate has none. */
  public Extensions getExtensions() {
    for (int i = 6; tbs().field(i) != null; i++) {
      if (tbs().field(i).getValue(0) instanceof Extensions) {
        return (Extensions) tbs().field(i).getValue(0);
      }
    }
    return null;
  }

  /** The digest of the DER certificate in upper-case hex, bytes separated by ':'. */
  public String getThumbprint(String algorithm) {
    try {
      return ArrayUtils.toHex(SecurityUtils.getMessageDigest(algorithm).digest(encode(2)), ':');
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }
}
