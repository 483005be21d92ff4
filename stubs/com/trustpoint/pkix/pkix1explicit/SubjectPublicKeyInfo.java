// Stand-in for the toolkit's SubjectPublicKeyInfo.
package com.trustpoint.pkix.pkix1explicit;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnSequence;

public class SubjectPublicKeyInfo extends AsnSequence {
  protected AsnObject element(int index, int tag) {
    return index == 0 ? new AlgorithmIdentifier() : super.element(index, tag);
  }

  /** The key algorithm's JCA name, e.g. "EC" or "RSA". */
  public String getAlgorithm() {
    return ((AlgorithmIdentifier) getValue(0)).getAlgorithm();
  }

  public PublicKey getPublicKey() throws NoSuchAlgorithmException, IOException {
    try {
      return KeyFactory.getInstance(getAlgorithm()).generatePublic(new X509EncodedKeySpec(encode(2)));
    } catch (InvalidKeySpecException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
