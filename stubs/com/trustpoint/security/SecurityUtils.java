// Stand-in for the toolkit's security helpers: algorithms are looked up by name through the JCA.
package com.trustpoint.security;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;

public class SecurityUtils {
  public static SecureRandom getSecureRandom(String algorithm) throws NoSuchAlgorithmException {
    return SecureRandom.getInstance(algorithm);
  }

  public static KeyPairGenerator getKeyPairGenerator(String algorithm) throws NoSuchAlgorithmException {
    return KeyPairGenerator.getInstance(algorithm);
  }

  public static MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(algorithm);
  }

  /** The key's X.509 SubjectPublicKeyInfo encoding. */
  public static byte[] getX509Encoded(PublicKey key) {
    return key.getEncoded();
  }
}
