// Stand-in for the toolkit's PKCS#12 keystore: a private key and certificates, with the JDK's PBE ciphers and PBE MAC.
package com.trustpoint.pkcs.pkcs12;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import com.trustpoint.asn.AsnInteger;
import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnObjectId;
import com.trustpoint.asn.AsnOctetString;
import com.trustpoint.asn.AsnSequence;
import com.trustpoint.asn.AsnSetOfAny;
import com.trustpoint.asn.AsnString;
import com.trustpoint.pkcs.pkcs7.ContentInfo;
import com.trustpoint.pkcs.pkcs7.IgnorableAttributes;
import com.trustpoint.pkix.pkix1explicit.AlgorithmIdentifier;
import com.trustpoint.pkix.pkix1explicit.Certificate;

public class PKCS12 {
  private static final String DATA = "1.2.840.113549.1.7.1";
  private static final String ENCRYPTED_DATA = "1.2.840.113549.1.7.6";
  private static final String KEY_BAG = "1.2.840.113549.1.12.10.1.2";
  private static final String CERT_BAG = "1.2.840.113549.1.12.10.1.3";
  private static final String X509_CERTIFICATE = "1.2.840.113549.1.9.22.1";
  private static final String FRIENDLY_NAME = "1.2.840.113549.1.9.20";
  private static final String LOCAL_KEY_ID = "1.2.840.113549.1.9.21";
  private static final int MAC_ITERATIONS = 2048;

  private final SecureRandom random = new SecureRandom();
  private PFX pfx;
  private PrivateKey privateKey;
  private IgnorableAttributes keyAttributes = new IgnorableAttributes();
  private final List<Certificate> certificates = new ArrayList<>();
  private ContentInfo keySafe;
  private ContentInfo certSafe;

  /** A keystore read from a PFX; verifyMac, decryptKey and decryptCerts then read it. */
  public PKCS12(PFX pfx) {
    this.pfx = pfx;
  }

  /** A new keystore; encryptKey, encryptCerts and mac then write it. */
  public PKCS12(Certificate certificate, PrivateKey privateKey) {
    certificates.add(certificate);
    this.privateKey = privateKey;
  }

  /** Puts the key, encrypted with PBEWithSHA1And + algorithm, into a bag in a plain data ContentInfo. */
  public void encryptKey(String algorithm, char[] password, byte[] salt, int iterations) throws InvalidKeyException {
    AlgorithmIdentifier pbe = pbe(algorithm, salt, iterations);
    AsnObject shrouded = new AsnSequence(pbe, new AsnOctetString(crypt(Cipher.ENCRYPT_MODE, pbe, password, privateKey.getEncoded())));
    IgnorableAttributes attributes = new IgnorableAttributes(
        attribute(FRIENDLY_NAME, new AsnString(0x1E, certificates.get(0).getSubjectName().getRDNSequence())),
        attribute(LOCAL_KEY_ID, new AsnOctetString(localKeyId())));
    keySafe = new ContentInfo(DATA, new AsnOctetString(new AsnSequence(bag(KEY_BAG, shrouded, attributes)).encode(2)));
  }

  /** Puts the certificate's bag into an encrypted data ContentInfo. */
  public void encryptCerts(String algorithm, char[] password, byte[] salt, int iterations) throws InvalidKeyException {
    AsnObject certBag = new AsnSequence(new AsnObjectId(X509_CERTIFICATE), new AsnObject(0xA0, new AsnOctetString(certificates.get(0).encode(2))));
    byte[] contents = new AsnSequence(bag(CERT_BAG, certBag, new IgnorableAttributes(attribute(LOCAL_KEY_ID, new AsnOctetString(localKeyId()))))).encode(2);
    AlgorithmIdentifier pbe = pbe(algorithm, salt, iterations);
    AsnObject encrypted = new AsnSequence(new AsnObjectId(DATA), pbe, new AsnOctetString(crypt(Cipher.ENCRYPT_MODE, pbe, password, contents)).tag(0x80));
    certSafe = new ContentInfo(ENCRYPTED_DATA, new AsnSequence(new AsnInteger(0), encrypted));
  }

  /** The PFX of the safes made so far, with an HMAC-SHA1 over them. */
  public PFX mac(PKCS12PasswordKey key) throws IOException, InvalidKeyException {
    byte[] authSafe = new AsnSequence(Stream.of(keySafe, certSafe).filter(Objects::nonNull).toArray(AsnObject[]::new)).encode(2);
    byte[] salt = salt();
    AsnObject digest = new AsnSequence(new AlgorithmIdentifier("SHA1"), new AsnOctetString(hmac(key.password, "SHA1", salt, MAC_ITERATIONS, authSafe)));
    AsnObject macData = new AsnSequence(digest, new AsnOctetString(salt), new AsnInteger(MAC_ITERATIONS));
    pfx = new PFX();
    pfx.decode(new AsnSequence(new AsnInteger(3), new ContentInfo(DATA, new AsnOctetString(authSafe)), macData).encode(2), 2);
    return pfx;
  }

  public boolean verifyMac(PKCS12PasswordKey key) throws InvalidKeyException {
    MacData macData = (MacData) pfx.getValue(2);
    if (macData == null) {
      return false;
    }
    AsnObject digest = macData.getValue(0);
    AsnInteger iterations = (AsnInteger) macData.getValue(2);
    byte[] mac = hmac(key.password, algorithm(digest.getValue(0)), ((AsnOctetString) macData.getValue(1)).getValue(), iterations == null ? 1 : iterations.getInt(), authSafe());
    return MessageDigest.isEqual(mac, ((AsnOctetString) digest.getValue(1)).getValue());
  }

  public void decryptKey(char[] password) throws IOException, InvalidKeyException {
    for (AsnObject bag : safeBags(password, KEY_BAG)) {
      AsnObject shrouded = bag.getValue(1).getValue(0);
      byte[] pkcs8 = crypt(Cipher.DECRYPT_MODE, shrouded.getValue(0), password, ((AsnOctetString) shrouded.getValue(1)).getValue());
      AsnObject keyInfo = new AsnSequence();
      keyInfo.decode(pkcs8, 2);
      try {
        privateKey = KeyFactory.getInstance(algorithm(keyInfo.getValue(1))).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
      } catch (GeneralSecurityException e) {
        throw new InvalidKeyException(e.getMessage(), e);
      }
      if (bag.getValue(2) != null) {
        keyAttributes = (IgnorableAttributes) bag.getValue(2);
      }
    }
  }

  public void decryptCerts(char[] password) throws IOException, InvalidKeyException {
    certificates.clear();
    for (AsnObject bag : safeBags(password, CERT_BAG)) {
      Certificate certificate = new Certificate();
      certificate.decode(((AsnOctetString) bag.getValue(1).getValue(0).getValue(1).getValue(0)).getValue(), 2);
      certificates.add(certificate);
    }
  }

  /** Null when the keystore holds no key. */
  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public int getCountCertificates() {
    return certificates.size();
  }

  /** Null when there is no such certificate. */
  public Certificate getCertificate(int index) {
    return index < certificates.size() ? certificates.get(index) : null;
  }

  /** The key bag's attributes; empty when it has none. */
  public IgnorableAttributes getKeyAttributes() {
    return keyAttributes;
  }

  private byte[] authSafe() {
    return ((AsnOctetString) ((ContentInfo) pfx.getValue(1)).getContent()).getValue();
  }

  /** The bags of the given type in every safe, the encrypted safes decrypted. */
  private List<AsnObject> safeBags(char[] password, String type) throws IOException, InvalidKeyException {
    AuthenticatedSafes safes = new AuthenticatedSafes();
    safes.decode(authSafe(), 2);
    List<AsnObject> bags = new ArrayList<>();
    for (int i = 0; i < safes.size(); i++) {
      ContentInfo info = (ContentInfo) safes.getValue(i);
      byte[] contents;
      if (info.getContentType().equals(ENCRYPTED_DATA)) {
        AsnObject encrypted = info.getContent().getValue(1);
        contents = crypt(Cipher.DECRYPT_MODE, encrypted.getValue(1), password, ((AsnOctetString) encrypted.getValue(2)).getValue());
      } else {
        contents = ((AsnOctetString) info.getContent()).getValue();
      }
      SafeContents safe = new SafeContents();
      safe.decode(contents, 2);
      for (int j = 0; j < safe.size(); j++) {
        if (((AsnObjectId) safe.getValue(j).getValue(0)).getValue().equals(type)) {
          bags.add(safe.getValue(j));
        }
      }
    }
    return bags;
  }

  private byte[] salt() {
    byte[] salt = new byte[8];
    random.nextBytes(salt);
    return salt;
  }

  private byte[] localKeyId() throws InvalidKeyException {
    try {
      return MessageDigest.getInstance("SHA-1").digest(certificates.get(0).encode(2));
    } catch (GeneralSecurityException e) {
      throw new InvalidKeyException(e.getMessage(), e);
    }
  }

  private AlgorithmIdentifier pbe(String algorithm, byte[] salt, int iterations) {
    return new AlgorithmIdentifier("PBEWithSHA1And" + algorithm, new AsnSequence(new AsnOctetString(salt != null ? salt : salt()), new AsnInteger(iterations)));
  }

  private static AsnObject attribute(String type, AsnObject value) {
    return new AsnSequence(new AsnObjectId(type), new AsnSetOfAny(value));
  }

  private static AsnObject bag(String type, AsnObject value, IgnorableAttributes attributes) {
    return new AsnSequence(new AsnObjectId(type), new AsnObject(0xA0, value), attributes);
  }

  /** The JCA name of an AlgorithmIdentifier's OID. */
  private static String algorithm(AsnObject algorithmIdentifier) {
    return AlgorithmIdentifier.lookup(((AsnObjectId) algorithmIdentifier.getValue(0)).getValue(), 0, 1);
  }

  private static SecretKey pbeKey(char[] password) throws GeneralSecurityException {
    return SecretKeyFactory.getInstance("PBE").generateSecret(new PBEKeySpec(password));
  }

  /** Encrypts or decrypts with the PBE algorithm and parameters (salt, iterations) of an AlgorithmIdentifier. */
  private static byte[] crypt(int mode, AsnObject pbe, char[] password, byte[] data) throws InvalidKeyException {
    AsnObject parameters = pbe.getValue(1);
    try {
      Cipher cipher = Cipher.getInstance(algorithm(pbe));
      cipher.init(mode, pbeKey(password),
          new PBEParameterSpec(((AsnOctetString) parameters.getValue(0)).getValue(), ((AsnInteger) parameters.getValue(1)).getInt()));
      return cipher.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new InvalidKeyException(e.getMessage(), e);
    }
  }

  private static byte[] hmac(char[] password, String digest, byte[] salt, int iterations, byte[] data) throws InvalidKeyException {
    try {
      Mac mac = Mac.getInstance("HmacPBE" + digest);
      mac.init(pbeKey(password), new PBEParameterSpec(salt, iterations));
      return mac.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new InvalidKeyException(e.getMessage(), e);
    }
  }
}
