// Stand-in for the toolkit's distinguished name parser; the JDK's X500Principal reads the string.
package com.trustpoint.pkix.pkix1explicit;

import javax.security.auth.x500.X500Principal;

import com.trustpoint.asn.AsnException;
import com.trustpoint.asn.AsnSequence;

public class X509Name extends AsnSequence {
  /** @throws IllegalArgumentException when the name is not a valid distinguished name */
  public X509Name(String distinguishedName) throws AsnException {
    decode(new X500Principal(distinguishedName).getEncoded(), 2);
  }
}
