// Stand-in for the ECC JCA provider: KeyPairGenerator "ECDSA" and SecureRandom "SHA512DRBG", handed on to the JDK.
package com.certicom.ecc.jcae;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

public class Certicom extends Provider {
  private static final String DRBG_CONFIG = "securerandom.drbg.config";

  public Certicom() {
    super("Certicom", "1.0", "ECDSA key pairs and a SHA-512 Hash_DRBG");
    putService(new Service(this, "KeyPairGenerator", "ECDSA", getClass().getName(), null, null) {
      public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
        return KeyPairGenerator.getInstance("EC");
      }
    });
    putService(new Service(this, "SecureRandom", "SHA512DRBG", getClass().getName(), null, null) {
      public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
        // The JDK's DRBG reads its mechanism from this property when it is made.
        synchronized (Certicom.class) {
          String config = Security.getProperty(DRBG_CONFIG);
          Security.setProperty(DRBG_CONFIG, "Hash_DRBG,SHA-512");
          try {
            return Security.getProvider("SUN").getService("SecureRandom", "DRBG").newInstance(parameter);
          } finally {
            Security.setProperty(DRBG_CONFIG, config == null ? "" : config);
          }
        }
      }
    });
  }
}
