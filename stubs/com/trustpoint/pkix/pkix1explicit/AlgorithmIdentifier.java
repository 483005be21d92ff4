// Stand-in for the toolkit's AlgorithmIdentifier: an algorithm OID and optional parameters.
package com.trustpoint.pkix.pkix1explicit;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnObjectId;
import com.trustpoint.asn.AsnSequence;

public class AlgorithmIdentifier extends AsnSequence {
  /** JCA names of the OIDs that the keytool writes or reads. */
  private static final String[][] NAMES = {
    { "1.2.840.10045.2.1", "EC" }, { "1.2.840.113549.1.1.1", "RSA" }, { "1.3.14.3.2.26", "SHA1" },
    { "1.2.840.10045.4.1", "SHA1withECDSA" }, { "1.2.840.10045.4.3.2", "SHA256withECDSA" },
    { "1.2.840.10045.4.3.3", "SHA384withECDSA" }, { "1.2.840.10045.4.3.4", "SHA512withECDSA" },
    { "1.2.840.113549.1.1.5", "SHA1withRSA" }, { "1.2.840.113549.1.1.11", "SHA256withRSA" },
    { "1.2.840.113549.1.1.12", "SHA384withRSA" }, { "1.2.840.113549.1.1.13", "SHA512withRSA" },
    { "1.2.840.113549.1.12.1.3", "PBEWithSHA1AndDESede" } };

  public AlgorithmIdentifier() {
  }

  /** The named algorithm with the given parameters, if any. */
  public AlgorithmIdentifier(String algorithm, AsnObject... parameters) {
    super(parameters);
    elements.add(0, new AsnObjectId(lookup(algorithm, 1, 0)));
  }

  /** The name for an OID, or the OID for a name (from = 1, to = 0); an unknown one is returned as it is. */
  public static String lookup(String value, int from, int to) {
    for (String[] pair : NAMES) {
      if (pair[from].equalsIgnoreCase(value)) {
        return pair[to];
      }
    }
    return value;
  }

  public String getObjectIdentifier() {
    return ((AsnObjectId) getValue(0)).getValue();
  }

  /** The JCA name, or the dotted OID when it has none here. */
  public String getAlgorithm() {
    return lookup(getObjectIdentifier(), 0, 1);
  }
}
