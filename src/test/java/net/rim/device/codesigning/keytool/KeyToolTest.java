package net.rim.device.codesigning.keytool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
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
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs KeyTool.main in a new JVM, in the temporary folder, which is also user.home. Returns the exit
	 * code, then the output and the errors.
	 */
	private String[] run(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + folder.getRoot(), "-cp", System.getProperty("java.class.path"), KeyTool.class.getName()));
		command.addAll(Arrays.asList(args));
		File errors = folder.newFile();
		Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectError(errors).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(process.waitFor()), out, Files.readString(errors.toPath()) };
	}

	private KeyStore load(File file) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file)) {
			keyStore.load(in, "rocket11".toCharArray());
		}
		return keyStore;
	}

	@Test
	public void genKeyPairWritesAStandardPkcs12() throws Exception {
		String[] result = run("-genkeypair", "-keystore", "jane.p12", "-storepass", "rocket11", "-dname",
				"CN=Jane Roe, O=Example Corp, C=CA", "-alias", "jane", "-validity", "30");
		assertEquals("0", result[0]);

		KeyStore keyStore = load(new File(folder.getRoot(), "jane.p12"));
		assertEquals(Arrays.asList("jane"), Collections.list(keyStore.aliases()));
		assertEquals("EC", keyStore.getKey("jane", "rocket11".toCharArray()).getAlgorithm());
		X509Certificate cert = (X509Certificate) keyStore.getCertificate("jane");
		assertEquals("CN=Jane Roe,O=Example Corp,C=CA", cert.getSubjectX500Principal().getName());
		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		assertEquals("SHA512withECDSA", cert.getSigAlgName());
		assertEquals(30L * 24 * 3600 * 1000, cert.getNotAfter().getTime() - cert.getNotBefore().getTime());
		cert.verify(cert.getPublicKey());
	}

	@Test
	public void genKeyPairReadsAuthorFileIntoDefaultKeystore() throws Exception {
		Files.write(new File(folder.getRoot(), "author.txt").toPath(), "\uFEFFACME Ltd\nsecond line\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("0", run("-genkeypair", "-storepass", "rocket11", "-authorfile", "author.txt")[0]);

		KeyStore keyStore = load(new File(folder.getRoot(), ".rim/author.p12"));
		X509Certificate cert = (X509Certificate) keyStore.getCertificate("author");
		assertEquals("CN=ACME Ltd", cert.getSubjectX500Principal().getName());
		assertEquals(7300L * 24 * 3600 * 1000, cert.getNotAfter().getTime() - cert.getNotBefore().getTime());
	}

	@Test
	public void argumentErrorsArePrinted() throws Exception {
		String[][] cases = {
			{ "Illegal option: -bogus", "-bogus" },
			{ "-storepass requires an argument", "-genkeypair", "-storepass" },
			{ "Validity must be an integer greater than zero", "-validity", "0" },
			{ "Validity must be an integer greater than zero", "-validity", "abc" },
			{ "Cannot specify -dname and -dnamefile together", "-dname", "CN=A", "-dnamefile", "f" },
			{ "Cannot specify -author and -authorfile together", "-author", "A", "-authorfile", "f" },
			{ "Cannot specify distinguished name and author together", "-dname", "CN=A", "-author", "A" },
			{ "Cannot specify alias and author together", "-alias", "a", "-author", "A" },
		};
		for (String[] c : cases) {
			String[] result = run(Arrays.copyOfRange(c, 1, c.length));
			assertEquals(c[0], "0", result[0]);
			assertEquals("Error: " + c[0] + System.lineSeparator(), result[2]);
		}
	}

	@Test
	public void genKeyPairFailuresExitWithOne() throws Exception {
		String[][] cases = {
			{ "Must specify -storepass", "-author", "ACME" },
			{ "Password must be at least 6 characters", "-storepass", "short", "-author", "ACME" },
			{ "Must specify -dname or -author", "-storepass", "rocket11" },
			{ "Invalid distinguished name", "-storepass", "rocket11", "-dname", "not a name" },
			{ "Cannot export to PKCS12: ", "-storepass", "rocket11", "-author", "ACME", "-keystore", "missing/ACME.p12" },
		};
		for (String[] c : cases) {
			List<String> args = new ArrayList<>(Arrays.asList("-genkeypair"));
			args.addAll(Arrays.asList(c).subList(1, c.length));
			String[] result = run(args.toArray(new String[0]));
			assertEquals(c[0], "1", result[0]);
			assertTrue(result[2], result[2].startsWith("Error: " + c[0]));
		}
	}

	/** -genkeypair makes ACME.p12 with alias "author"; returns the certificate it holds. */
	private X509Certificate genKeyPair() throws Exception {
		assertEquals("0", run("-genkeypair", "-keystore", "ACME.p12", "-storepass", "rocket11", "-author", "ACME")[0]);
		return (X509Certificate) load(new File(folder.getRoot(), "ACME.p12")).getCertificate("author");
	}

	@Test
	public void listShowsKeyAndCertificate() throws Exception {
		X509Certificate cert = genKeyPair();
		String md5 = HexFormat.ofDelimiter(":").withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(cert.getEncoded()));
		String[] result = run("-list", "-keystore", "ACME.p12", "-storepass", "rocket11");
		assertEquals("0", result[0]);
		assertEquals(String.join(System.lineSeparator(), "Found 1 private key", "Found 1 certificate:",
				"Certificate fingerprint (MD5): " + md5, ""), result[1]);

		result = run("-list", "-keystore", "ACME.p12", "-storepass", "rocket11", "-verbose");
		assertTrue(result[1], result[1].contains("    Alias:\n\tauthor\n    Serial Number:"));
		assertTrue(result[1], result[1].contains("    MD5 Fingerprint:" + System.lineSeparator() + "\t" + md5));
	}

	@Test
	public void exportCertWritesTheCertificateInDer() throws Exception {
		X509Certificate cert = genKeyPair();
		assertEquals("0", run("-exportcert", "-keystore", "ACME.p12", "-storepass", "rocket11", "-file", "my.crt")[0]);
		assertArrayEquals(cert.getEncoded(), Files.readAllBytes(new File(folder.getRoot(), "my.crt").toPath()));
	}

	@Test
	public void readingFailuresExitWithOne() throws Exception {
		genKeyPair();
		String[][] cases = {
			{ "Cannot decrypt PKCS12 data - invalid password", "-list", "-keystore", "ACME.p12", "-storepass", "wrong11" },
			{ "Failed to load file: ", "-list", "-keystore", "none.p12", "-storepass", "rocket11" },
			{ "Must specify -file", "-exportcert", "-keystore", "ACME.p12", "-storepass", "rocket11" },
			{ "Failed to export certificate: ", "-exportcert", "-keystore", "ACME.p12", "-storepass", "rocket11", "-file", "missing/my.crt" },
		};
		for (String[] c : cases) {
			String[] result = run(Arrays.copyOfRange(c, 1, c.length));
			assertEquals(c[0], "1", result[0]);
			assertTrue(result[2], result[2].startsWith("Error: " + c[0]));
		}
	}
}
