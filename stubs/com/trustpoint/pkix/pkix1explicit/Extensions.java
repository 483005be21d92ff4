// Stand-in for the toolkit's Extensions, found by OID or by the display names the keytool uses.
package com.trustpoint.pkix.pkix1explicit;

import java.util.Map;

import com.trustpoint.asn.AsnObjectId;
import com.trustpoint.asn.AsnSequence;

public class Extensions extends AsnSequence {
  private static final Map<String, String> OIDS = Map.of("Basic Constraint", "2.5.29.19", "Key Usage", "2.5.29.15",
      "Extended Key Usage", "2.5.29.37", "Subject Key Identifier", "2.5.29.14", "Authority Key Identifier", "2.5.29.35",
      "Subject Alternative Name", "2.5.29.17", "CRL Distribution Point", "2.5.29.31",
      "Authority Information Access", "1.3.6.1.5.5.7.1.1", "Certificate Policy", "2.5.29.32");

  public Extensions() {
    of(Extension::new);
  }

  public Extension getExtension(String name) {
    return getExtension(new AsnObjectId(OIDS.get(name)));
  }

  /** The extension with this OID, or null when there is none. */
  public Extension getExtension(AsnObjectId oid) {
    for (int i = 0; i < size(); i++) {
      Extension extension = (Extension) getValue(i);
      if (((AsnObjectId) extension.getValue(0)).getValue().equals(oid.getValue())) {
        return extension;
      }
    }
    return null;
  }
}
