// Stand-in for the ECC provider's curve list: NIST names map to the JDK's named curves.
package com.certicom.ecc.jcae;

import java.security.spec.ECGenParameterSpec;

public class CurveList {
  /** "P-521" gives secp521r1; other names are passed on as they are. */
  public static ECGenParameterSpec byName(String name) {
    return new ECGenParameterSpec(name.startsWith("P-") ? "secp" + name.substring(2) + "r1" : name);
  }
}
