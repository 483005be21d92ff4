// Stand-in for the toolkit's Name; the JDK's X500Principal renders it.
package com.trustpoint.pkix.pkix1explicit;

import javax.security.auth.x500.X500Principal;

import com.trustpoint.asn.AsnException;
import com.trustpoint.asn.AsnSequence;

public class Name extends AsnSequence {
  public Name() {
  }

  public Name(X509Name name) throws AsnException {
    decode(name.encode(2), 2);
  }

  /** The distinguished name, e.g. "CN=Jane Roe, O=Example Corp, C=CA". */
  public String getRDNSequence() {
    return new X500Principal(encode(2)).toString();
  }
}
