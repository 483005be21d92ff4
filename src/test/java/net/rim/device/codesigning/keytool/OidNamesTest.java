/*
 * Checks OidNames. annotateOids adds the bracketed name after each dotted OID inside text.
 * annotateText does the same for one line and ends it with a newline. lookupName maps an OID, even
 * with surrounding spaces, to its name.
 */
package net.rim.device.codesigning.keytool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OidNamesTest {
  @Test
  public void annotateOidsKeepsAShorterOidInsideALongerOne() {
    assertEquals("1.3.132.0.33 (SECP224R1)", OidNames.annotateOids("1.3.132.0.33"));
    assertEquals("Oid 1.3.6.1.5.5.7.3.3 (Code Signing)", OidNames.annotateOids("Oid 1.3.6.1.5.5.7.3.3"));
  }

  @Test
  public void annotateTextNamesAnOidFollowedByBrackets() throws Exception {
    // The bracketed text after the OID stays in place after the inserted name, and a newline is
    // appended.
    assertEquals("  Oid 1.3.132.0.35 (SECP521R1) [named curve]\n", OidNames.annotateText("  Oid 1.3.132.0.35 [named curve]"));
  }

  @Test
  public void lookupNameGivesTheCurveOfEachOid() {
    assertEquals("SECT409K1", OidNames.lookupName("1.3.132.0.36"));
    assertEquals("SECT409R1", OidNames.lookupName("1.3.132.0.37"));
    assertEquals("SECT163R2", OidNames.lookupName(" 1.3.132.0.15 "));
  }
}
