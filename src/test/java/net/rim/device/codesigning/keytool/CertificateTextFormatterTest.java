/*
 * Decodes the PKCS#10 request in the /req.der test resource and checks the whole text that
 * CertificateTextFormatter.requestText builds from it. Each field is a label line indented by two
 * spaces, followed by its value on a tab-indented line. The SHA-1 and MD5 fingerprints are
 * computed here over the entire DER file and formatted as uppercase hex pairs joined by colons.
 */
package net.rim.device.codesigning.keytool;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import com.trustpoint.pkcs.pkcs10.CertificationRequest;
import org.junit.Test;

public class CertificateTextFormatterTest {
  @Test
  public void requestTextShowsEveryAttribute() throws Exception {
    byte[] der = Files.readAllBytes(Path.of(getClass().getResource("/req.der").toURI()));
    CertificationRequest request = new CertificationRequest();
    request.decode(der, 2);
    HexFormat hex = HexFormat.ofDelimiter(":").withUpperCase();
    // Every line, the last included, ends with the platform separator, so the expected text
    // matches on any operating system.
    String n = System.lineSeparator();
    // An attribute whose OID has no name is labelled with its dotted OID, here
    // 1.2.840.113549.1.9.2, and its value is shown as Unknown.
    assertEquals("  Subject Name:" + n + "\tO=Example Corp, CN=Jane Roe" + n
        + "  Public Key:" + n + "\tEC-SECP256R1" + n
        + "  Signature Algorithm:" + n + "\tSHA256withECDSA" + n
        + "  Challenge Password:" + n + "\tsecret123" + n
        + "  1.2.840.113549.1.9.2:" + n + "\tUnknown" + n
        + "  Key Usage:" + n + "\tDigital Signature, Key Encipherment" + n
        + "  Extended Key Usage:" + n + "\tCode Signing, Timestamping" + n
        + "  SHA1 Fingerprint:" + n + "\t" + hex.formatHex(MessageDigest.getInstance("SHA-1").digest(der)) + n
        + "  MD5 Fingerprint:" + n + "\t" + hex.formatHex(MessageDigest.getInstance("MD5").digest(der)) + n,
        CertificateTextFormatter.requestText(request, 2));
  }
}
