/*
 * Runs the KeyTool command line in a separate JVM for each call and checks the exit code, standard
 * output, standard error and the files it writes. The temporary folder serves as both the working
 * directory and user.home, so relative paths and default keystore paths land inside it. Keystores
 * made by -genkeypair are read back through the JDK's PKCS12 KeyStore. -list and -exportcert then
 * run against such a keystore, and -printcert runs against DER test resources. Error cases go
 * through assertErrors, which requires standard error to begin with the expected message.
 */
package net.rim.device.codesigning.keytool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyToolTest {
	/**
	 * JUnit gives each test method a fresh folder, so a keystore written under .rim by one test is
	 * never seen by another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs KeyTool.main in a new JVM, in the temporary folder, which is also user.home. Returns the exit
	 * code, then the output and the errors.
	 */
	private String[] run(String... args) throws Exception {
		// The child JVM uses the same java executable and class path as the test, and user.home
		// points at the temporary folder.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + folder.getRoot(), "-cp", System.getProperty("java.class.path"), KeyTool.class.getName()));
		command.addAll(Arrays.asList(args));
		// Standard error goes to a file, so only standard output has to be drained here; reading
		// two pipes from one thread could block once the child filled the unread one.
		File errors = folder.newFile();
		Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectError(errors).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe before it
		// exits.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The exit code is returned as text so it can be compared with "0" or "1" alongside the
		// two strings.
		return new String[] { String.valueOf(process.waitFor()), out, Files.readString(errors.toPath()) };
	}

	private KeyStore load(File file) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file)) {
			// Every test that writes a keystore uses rocket11 as -storepass, so this one password
			// opens them all.
			keyStore.load(in, "rocket11".toCharArray());
		}
		return keyStore;
	}

	/** Each case is the error line that the arguments after it print; all exit with the given code. */
	private void assertErrors(String exit, String[][] cases) throws Exception {
		// In each case, c[0] is the expected message and the rest of the row is the argument list.
		for (String[] c : cases) {
			String[] result = run(Arrays.copyOfRange(c, 1, c.length));
			// The expected message doubles as the assertion message, so a failure names the case
			// that broke.
			assertEquals(c[0], exit, result[0]);
			// Only the start is matched, so a message ending in ": " accepts any cause text that
			// follows it. Standard error is shown when the match fails.
			assertTrue(result[2], result[2].startsWith("Error: " + c[0]));
		}
	}

	/**
	 * Checks the key and certificate that -genkeypair writes with an explicit keystore, alias,
	 * distinguished name and validity.
	 */
	@Test
	public void genKeyPairWritesAStandardPkcs12() throws Exception {
		String[] result = run("-genkeypair", "-keystore", "jane.p12", "-storepass", "rocket11", "-dname",
				"CN=Jane Roe, O=Example Corp, C=CA", "-alias", "jane", "-validity", "30");
		assertEquals("0", result[0]);

		KeyStore keyStore = load(new File(folder.getRoot(), "jane.p12"));
		assertEquals(Arrays.asList("jane"), Collections.list(keyStore.aliases()));
		assertEquals("EC", keyStore.getKey("jane", "rocket11".toCharArray()).getAlgorithm());
		X509Certificate cert = (X509Certificate) keyStore.getCertificate("jane");
		// getName gives the RFC 2253 form without spaces after the commas, so the -dname "CN=Jane
		// Roe, O=Example Corp, C=CA" comes back as "CN=Jane Roe,O=Example Corp,C=CA".
		assertEquals("CN=Jane Roe,O=Example Corp,C=CA", cert.getSubjectX500Principal().getName());
		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		assertEquals("SHA512withECDSA", cert.getSigAlgName());
		// Thirty days is 30 × 86,400,000 = 2,592,000,000 ms. Exact equality means notAfter is set
		// exactly that far after notBefore, with no rounding.
		assertEquals(30L * 24 * 3600 * 1000, cert.getNotAfter().getTime() - cert.getNotBefore().getTime());
		cert.verify(cert.getPublicKey());
	}

	@Test
	public void genKeyPairReadsAuthorFileIntoDefaultKeystore() throws Exception {
		// The file starts with a UTF-8 byte order mark and has a second line. The expected CN=ACME
		// Ltd shows that the mark is dropped and only the first line is used.
		Files.write(new File(folder.getRoot(), "author.txt").toPath(), "\uFEFFACME Ltd\nsecond line\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("0", run("-genkeypair", "-storepass", "rocket11", "-authorfile", "author.txt")[0]);

		KeyStore keyStore = load(new File(folder.getRoot(), ".rim/author.p12"));
		X509Certificate cert = (X509Certificate) keyStore.getCertificate("author");
		assertEquals("CN=ACME Ltd", cert.getSubjectX500Principal().getName());
		// Without -validity, the certificate spans 7300 days.
		assertEquals(7300L * 24 * 3600 * 1000, cert.getNotAfter().getTime() - cert.getNotBefore().getTime());
	}

	@Test
	public void argumentErrorsArePrinted() throws Exception {
		// These argument errors print an error line yet still exit with 0. A zero and a non-number
		// for -validity give the same message.
		assertErrors("0", new String[][] {
			{ "Illegal option: -bogus", "-bogus" },
			{ "-storepass requires an argument", "-genkeypair", "-storepass" },
			{ "Validity must be an integer greater than zero", "-validity", "0" },
			{ "Validity must be an integer greater than zero", "-validity", "abc" },
			{ "Cannot specify -dname and -dnamefile together", "-dname", "CN=A", "-dnamefile", "f" },
			{ "Cannot specify -author and -authorfile together", "-author", "A", "-authorfile", "f" },
			{ "Cannot specify distinguished name and author together", "-dname", "CN=A", "-author", "A" },
			{ "Cannot specify alias and author together", "-alias", "a", "-author", "A" }
		});
	}

	@Test
	public void genKeyPairFailuresExitWithOne() throws Exception {
		// The "short" password has 5 characters, one below the minimum. The missing/ directory
		// does not exist, so writing the keystore fails, and the system's reason follows the
		// expected prefix.
		assertErrors("1", new String[][] {
			{ "Must specify -storepass", "-genkeypair", "-author", "ACME" },
			{ "Password must be at least 6 characters", "-genkeypair", "-storepass", "short", "-author", "ACME" },
			{ "Must specify -dname or -author", "-genkeypair", "-storepass", "rocket11" },
			{ "Invalid distinguished name", "-genkeypair", "-storepass", "rocket11", "-dname", "not a name" },
			{ "Cannot export to PKCS12: ", "-genkeypair", "-storepass", "rocket11", "-author", "ACME", "-keystore", "missing/ACME.p12" }
		});
	}

	/** -genkeypair makes ACME.p12 with alias "author"; returns the certificate it holds. */
	private X509Certificate genKeyPair() throws Exception {
		// Giving -author without -alias stores the entry under the alias "author".
		assertEquals("0", run("-genkeypair", "-keystore", "ACME.p12", "-storepass", "rocket11", "-author", "ACME")[0]);
		return (X509Certificate) load(new File(folder.getRoot(), "ACME.p12")).getCertificate("author");
	}

	@Test
	public void listShowsKeyAndCertificate() throws Exception {
		X509Certificate cert = genKeyPair();
		// This is the MD5 of the certificate's DER encoding, in the same colon-separated uppercase
		// hex that -list prints.
		String md5 = HexFormat.ofDelimiter(":").withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(cert.getEncoded()));
		String[] result = run("-list", "-keystore", "ACME.p12", "-storepass", "rocket11");
		assertEquals("0", result[0]);
		// Plain -list prints exactly three lines. The trailing empty string makes String.join end
		// the text with a final separator.
		assertEquals(String.join(System.lineSeparator(), "Found 1 private key", "Found 1 certificate:",
				"Certificate fingerprint (MD5): " + md5, ""), result[1]);

		result = run("-list", "-keystore", "ACME.p12", "-storepass", "rocket11", "-verbose");
		// This fragment is matched with literal \n, unlike the neighbouring checks, which use the
		// platform line separator.
		assertTrue(result[1], result[1].contains("    Alias:\n\tauthor\n    Serial Number:"));
		assertTrue(result[1], result[1].contains("    Public Key:" + System.lineSeparator() + "\tEC-SECP521R1"));
		assertTrue(result[1], result[1].contains("    MD5 Fingerprint:" + System.lineSeparator() + "\t" + md5));
	}

	@Test
	public void exportCertWritesTheCertificateInDer() throws Exception {
		X509Certificate cert = genKeyPair();
		assertEquals("0", run("-exportcert", "-keystore", "ACME.p12", "-storepass", "rocket11", "-file", "my.crt")[0]);
		// The exported file equals the certificate's encoding byte for byte, so it is raw DER with
		// no PEM text around it.
		assertArrayEquals(cert.getEncoded(), Files.readAllBytes(new File(folder.getRoot(), "my.crt").toPath()));
	}

	@Test
	public void readingFailuresExitWithOne() throws Exception {
		// The first, third and fourth cases need an existing ACME.p12 to reach their errors.
		genKeyPair();
		assertErrors("1", new String[][] {
			{ "Cannot decrypt PKCS12 data - invalid password", "-list", "-keystore", "ACME.p12", "-storepass", "wrong11" },
			{ "Failed to load file: ", "-list", "-keystore", "none.p12", "-storepass", "rocket11" },
			{ "Must specify -file", "-exportcert", "-keystore", "ACME.p12", "-storepass", "rocket11" },
			{ "Failed to export certificate: ", "-exportcert", "-keystore", "ACME.p12", "-storepass", "rocket11", "-file", "missing/my.crt" }
		});
	}

	@Test
	public void printCertShowsEveryExtension() throws Exception {
		// The certificate is also parsed here, so the expected Valid From and Valid To lines can
		// use the same Date.toString text that KeyTool prints.
		File file = new File(getClass().getResource("/ca.der").toURI());
		byte[] der = Files.readAllBytes(file.toPath());
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		HexFormat hex = HexFormat.ofDelimiter(":").withUpperCase();
		String[] result = run("-printcert", "-file", file.getPath());
		assertEquals("0", result[0]);
		// Key identifiers are printed as space-separated hex, whereas the serial number and
		// fingerprints use colons. The trailing empty string ends the text with a separator.
		assertEquals(String.join(System.lineSeparator(),
				"Serial Number:", "\t59:80:7A:71:86:AD:40:24:7F:99:6D:C2:F4:3C:85:E8:EB:56:17:A0",
				"Subject Name:", "\tC=CA, O=Example Corp, CN=Example CA",
				"Issuer Name:", "\tC=CA, O=Example Corp, CN=Example CA",
				"Valid From:", "\t" + cert.getNotBefore(),
				"Valid To:", "\t" + cert.getNotAfter(),
				"Public Key:", "\tRSA-2048",
				"Signature Algorithm:", "\tSHA256withRSA",
				"Basic Constraint:", "\tIs CA=true, Path Length=2",
				"Key Usage:", "\tDigital Signature, Certificate Signing, CRL Signing",
				"Extended Key Usage:", "\tServer Authentication, Client Authentication, Code Signing, Email Protection, Timestamping, OCSPSigning",
				"Subject Key Identifier:", "\t74 06 93 AE 33 EE 75 12 96 CC DF 92 AC C0 C2 BA C2 C4 AF D4",
				"Authority Key Identifier:", "\tKeyID=74 06 93 AE 33 EE 75 12 96 CC DF 92 AC C0 C2 BA C2 C4 AF D4",
				"Subject Alternative Name:", "\tDNS Name=ca.example.com, RFC822 Name=ca@example.com, URL=http://example.com/ca",
				"CRL Distribution Point:", "\tURL=http://crl.example.com/ca.crl",
				"Authority Information Access:", "\tAccess Method=On-line Certificate Status Protocol, URL=http://ocsp.example.com, CA Issuers, URL=http://example.com/ca.crt",
				"Certificate Policy:", "\tPolicy Identifier=1.3.6.1.4.1.3530.1.2, Policy Qualifier Id=CPS, Qualifier: http://example.com/cps",
				"Certificate Assurance Level:", "\t2.5",
				"SHA1 Fingerprint:", "\t" + hex.formatHex(MessageDigest.getInstance("SHA-1").digest(der)),
				"MD5 Fingerprint:", "\t" + hex.formatHex(MessageDigest.getInstance("MD5").digest(der)), ""), result[1]);

		// A policy without qualifiers, and an authority key identifier with only the issuer and serial.
		result = run("-printcert", "-file", new File(getClass().getResource("/optional.der").toURI()).getPath());
		// Standard error serves as the assertion message, so a nonzero exit shows the error that
		// caused it.
		assertEquals(result[2], "0", result[0]);
		// A policy with no qualifiers still prints ", " after its identifier, before the line
		// ends.
		assertTrue(result[1], result[1].contains("Certificate Policy:" + System.lineSeparator() + "\tPolicy Identifier=2.23.140.1.2.1, " + System.lineSeparator()));
		// An authority key identifier that holds only the issuer and serial produces no Authority
		// Key Identifier section at all.
		assertFalse(result[1], result[1].contains("Authority Key Identifier:"));
	}

	@Test
	public void printCertFailuresExitWithOne() throws Exception {
		// The file holds only a PEM header line with no body, so it cannot be decoded.
		Files.writeString(new File(folder.getRoot(), "text.crt").toPath(), "-----BEGIN CERTIFICATE-----\n");
		// req.der is valid DER, but it is a certification request rather than a certificate, so it
		// gives the same decode error as the broken text file.
		assertErrors("1", new String[][] {
			{ "Unable to decode certificate", "-printcert", "-file", "text.crt" },
			{ "Unable to decode certificate", "-printcert", "-file", new File(getClass().getResource("/req.der").toURI()).getPath() },
			{ "none.crt (No such file or directory)", "-printcert", "-file", "none.crt" },
			{ "Must specify -file", "-printcert" }
		});
	}
}
