/*
 * Command-line tool that creates, lists, exports and prints developer signing credentials kept in
 * a password-protected PKCS#12 file. main normalizes dashes, parseArgs fills the option fields and
 * picks one Command, and run dispatches to a handler that returns false on failure. run turns that
 * false into an IllegalStateException, which main converts to exit status 1. Key generation makes
 * a P-521 ECDSA key pair and a self-signed SHA512withECDSA certificate, then writes them with a
 * friendlyName alias and a recomputed MAC. Listing and export load that file, verify its MAC with
 * the password and decrypt it, falling back to author.p12 in a per-OS data directory when
 * -keystore is absent.
 */
package net.rim.device.codesigning.keytool;

import com.certicom.ecc.jcae.Certicom;
import com.certicom.ecc.jcae.CurveList;
import com.trustpoint.asn.AsnBitString;
import com.trustpoint.asn.AsnException;
import com.trustpoint.asn.AsnInteger;
import com.trustpoint.asn.AsnObjectId;
import com.trustpoint.asn.AsnOctetString;
import com.trustpoint.asn.AsnSequence;
import com.trustpoint.asn.AsnSetOfAny;
import com.trustpoint.asn.AsnString;
import com.trustpoint.pkcs.pkcs12.AuthenticatedSafes;
import com.trustpoint.pkcs.pkcs12.MacData;
import com.trustpoint.pkcs.pkcs12.PFX;
import com.trustpoint.pkcs.pkcs12.PKCS12;
import com.trustpoint.pkcs.pkcs12.PKCS12PasswordKey;
import com.trustpoint.pkcs.pkcs12.SafeBag;
import com.trustpoint.pkcs.pkcs12.SafeContents;
import com.trustpoint.pkcs.pkcs7.ContentInfo;
import com.trustpoint.pkcs.pkcs7.DigestInfo;
import com.trustpoint.pkcs.pkcs7.IgnorableAttributes;
import com.trustpoint.pkix.pkix1explicit.Certificate;
import com.trustpoint.pkix.pkix1explicit.Name;
import com.trustpoint.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.trustpoint.pkix.pkix1explicit.TBSCertificate;
import com.trustpoint.pkix.pkix1explicit.Validity;
import com.trustpoint.pkix.pkix1explicit.Version;
import com.trustpoint.pkix.pkix1explicit.X509Name;
import com.trustpoint.security.SecurityUtils;
import com.trustpoint.utils.Indent;
import com.trustpoint.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Key tool
 */
public class KeyTool {
	private static final String versionString = "3.1.1";
	/**
	 * Certificate lifetime used when -validity is absent; 7300 days is twenty 365-day years.
	 */
	private static final int defaultValidityDays = 7300;
	/**
	 * Iteration count for the password-based encryption of both the private key and the
	 * certificate bags in saveKeystore.
	 */
	private static final int pbeIterations = 5000;
	private static final String signatureAlgorithm = "SHA512withECDSA";
	/**
	 * Equals 86,400,000 ms and fits in an int; because this field is long, multiplying by the int
	 * validityDays is done in long arithmetic, so 7300 days gives 630,720,000,000 ms without
	 * overflow.
	 */
	private static final long millisPerDay = 24*3600*1000;

	/**
	 * Shared source for certificate serial numbers and key-pair generation, set once in the
	 * constructor.
	 */
	private SecureRandom random;

	/**
	 * Operation chosen by parseArgs; NONE means no command flag was given, and run then does
	 * nothing.
	 */
	enum Command {
		NONE, GEN_KEY_PAIR, LIST, EXPORT_CERT, PRINT_CERT
	}

	/**
	 * Option values filled by parseArgs; null means the option was not given, and each handler
	 * either substitutes a default or reports the missing option.
	 */
	private String keystorePath=null;
	private String storePassword=null;
	private String distinguishedName=null;
	private String author=null;
	private String certFile=null;
	/**
	 * Becomes the keystore friendlyName; generateAuthorKeyPair forces "author" when -author is
	 * used and defaults to "author" when it is still null.
	 */
	private String alias=null;

	private Command command=Command.NONE;
	private int validityDays=defaultValidityDays;
	private boolean verbose=false;

	/**
	 * Returns a new array in which each en dash (U+2013) is replaced by a hyphen, so an option
	 * typed or pasted as "–list" still matches "-list"; all other characters and the array length
	 * are unchanged.
	 */
	private static String[] normalizeDashes(String[] argv) {
		String[] resultList = new String[argv.length];

		for (int i=0; i<argv.length; i++) {
			StringBuffer sb = new StringBuffer();
			for (int j=0; j<argv[i].length(); j++) {
				if (argv[i].charAt(j) == '\u2013') {
					sb.append('-');
				} else {
					sb.append(argv[i].charAt(j));
				}
			}
			resultList[i] = sb.toString();
		}
		return resultList;
	}

	/**
	 * @param argv
	 *            the command line arguments
	 */
	public static void main(String argv[]) {
		KeyTool keyTool = new KeyTool();
		// Both run and getDataDirectory signal failure with IllegalStateException, so catching it
		// here maps every handler failure to exit status 1.
		try {
			keyTool.run(normalizeDashes(argv));
		} catch (IllegalStateException e) {
			System.exit(1);
		}
	}

	private void printError(String message) {
		System.err.println("Error: " + message);
	}

	/**
	 * Reads only the first line as UTF-8 and drops a leading byte-order mark, so a file saved with
	 * a BOM does not put U+FEFF in front of the name; an empty file yields null.
	 */
	private String readFirstLine(String filename) throws FileNotFoundException, IOException {
		File file = new File(filename);
		FileInputStream fileInputStream = new FileInputStream(file);
		String result = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8")).readLine();
		if(hasBom(result)) {
			result = result.substring(1);
		}
		fileInputStream.close();
		return result;
	}
	
	/**
	 * True only when the first char is U+FEFF; null and empty strings give false, which covers
	 * readLine returning null for an empty file.
	 */
	public boolean hasBom(String s) {
		if ((s == null) || (s.length() < 1)) {
			return false;
		}

		char ch = s.charAt(0);

		if (ch == 0xfeff) {
			return true;
		}

		return false;
	}

	/**
	 * Constructor. Registers the Certicom security provider and gets a
	 * SHA512DRBG secureRandom instance.
	 */
	public KeyTool() {
		// Registers the Certicom provider before any key, random or MAC lookup made later in this
		// run.
		Security.addProvider(new Certicom());

		try {
			random = SecurityUtils.getSecureRandom("SHA512DRBG");
		} catch (NoSuchAlgorithmException e) {
		}
	}

	private void run(String argv[]) throws IllegalStateException {
		// parseArgs returns false after printing usage, the version or an error; those cases
		// return here without throwing, so main does not call System.exit(1).
		if (!parseArgs(argv))
			return;

		// NONE matches no case, so a command line with options but no command flag does nothing.
		switch (command) {
		case GEN_KEY_PAIR:
			if (!generateAuthorKeyPair()) {
				throw new IllegalStateException("Failed to generate key pair.");
			}
			break;
		case PRINT_CERT:
			if (!printCertificate()) {
				throw new IllegalStateException("Failed to print certificate.");
			}
			break;
		case EXPORT_CERT:
			if (!exportCertificate()) {
				throw new IllegalStateException("Failed to export certificate.");
			}
			break;
		case LIST:
			if (!listKeystore()) {
				throw new IllegalStateException("Failed to list contents of the PKCS12 file.");
			}
			break;
		}
	}

	private void printUsage() {
		System.out.println("blackberry-keytool version " + versionString);
		System.out.println("Copyright (C) 2010-2013 Example Corp");
		System.out.println("");
		System.out.println("This application creates developer certificates and keys.");
		System.out.println("");
		System.out.println("Usage:");
		System.out.println("   blackberry-keytool -genkeypair -keystore <keystore> -storepass <password> -author <author-name> [<options>]");
		System.out.println("   blackberry-keytool -list -storepass <password> [<options>]");
		System.out.println("   blackberry-keytool -exportcert -storepass <password> -file <cert-file> [<options>]");
		System.out.println("   blackberry-keytool -printcert -file <cert-file> [<options>])");
		System.out.println("");
		System.out.println("Where:");
		System.out.println("   <keystore>                   - keystore e.g. John_Doe.p12");
		System.out.println("   <password>                   - password for keystore");
		System.out.println("   <author-name>                - author or company name e.g. \"John Doe\"");
		System.out.println("   <cert-file>                  - exported file containing developer certificate");
		System.out.println("<options> are:");
		System.out.println(
				"   -authorfile < file>           - file containing the author name");
		System.out.println(
				"   -dname <distinguished-name>  - DN in developer certificate e.g. \"CN=John Doe\"");
		System.out.println(
				"   -dnamefile < file>            - file containing distinguished name");
		System.out.println("   -validity <days>             - number of days certificate is valid for");
		System.out.println("   -verbose                     - verbose output");
		System.out.println("");
		System.out.println("Examples:");
		System.out.println("   Creates developer certificate and private key stored in ACME.p12 with password 'rocket11' and company name 'ACME'.");
		System.out.println("      blackberry-keytool -genkeypair -keystore ACME.p12 -storepass rocket11 -author ACME");
		System.out.println("");
		System.out.println("   Display the contents of keystore.p12.");
		System.out.println("      blackberry-keytool -list -keystore keystore.p12 -storepass rocket11");
		System.out.println("");
		System.out.println("   Exports the developer certificate to file 'my.crt'.");
		System.out.println("      blackberry-keytool -exportcert -keystore keystore.p12 -storepass rocket11 -file my.crt");
		System.out.println("");
		System.out.println("   Displays the developer certificate in file 'my.crt'.");
		System.out.println("      blackberry-keytool -printcert -file my.crt");
	}

	/**
	 * Scans the arguments left to right and stores each option; when command flags repeat, the
	 * last one wins. Options that take a value advance i past it. Returns false, after printing
	 * usage, the version or an error, whenever the run should stop.
	 */
	private boolean parseArgs(String argv[]) {
		int i;
		boolean missingArg = false;
		String authorFile = null;
		String dnameFile = null;

		if (argv.length == 0) {
			printUsage();
			return false;
		}

		for (i = 0; i < argv.length; i++) {
			String key = argv[i];

			if (key.equals("-version")) {
				System.out.println("blackberry-keytool version " + versionString);
				return false;
			} else if (key.equals("-genkeypair")) {
				command = Command.GEN_KEY_PAIR;
			} else if (key.equals("-list")) {
				command = Command.LIST;
			} else if (key.equals("-exportcert")) {
				command = Command.EXPORT_CERT;
			} else if (key.equals("-printcert")) {
				command = Command.PRINT_CERT;
			} else if (key.equals("-verbose")) {
				verbose = true;
			} else if (key.equals("-keystore")) {
				i++;
				// The break leaves i equal to argv.length, so the check after the loop names
				// argv[i-1], the option itself; e.g. "-list -storepass" has length 2, i becomes 2
				// and the message names "-storepass".
				if (i == argv.length) {
					missingArg = true;
					break;
				}
				keystorePath = argv[i];
			} else if (key.equals("-dname")) {
				i++;
				if (i == argv.length) {
					missingArg = true;
					break;
				}
				distinguishedName = argv[i];
			} else if (key.equals("-storepass")) {
				i++;
				if (i == argv.length) {
					missingArg = true;
					break;
				}
				storePassword = argv[i];
			} else if (key.equals("-file")) {
				i++;
				if (i == argv.length) {
					missingArg = true;
					break;
				}
				certFile = argv[i];
			} else if (key.equals("-author")) {
				i++;
				if (i == argv.length) {
					missingArg = true;
					break;
				}
				author = argv[i];
			} else if (key.equals("-alias")) {
				i++;
				if (i == argv.length) {
					missingArg = true;
					break;
				}
				alias = argv[i];
			} else if (key.equals("-validity")) {
				i++;
				if (i == argv.length) {
					missingArg = true;
					break;
				}
				// Both a non-number and a value below 1 fail: "0" parses but is rejected, while
				// "abc" throws and leaves the earlier validityDays in place.
				boolean valid = true;
				try {
					validityDays = Integer.parseInt(argv[i]);
				} catch (Exception e) {
					valid = false;
				}
				if (validityDays < 1) {
					valid = false;
				}
				if (!valid) {
					printError("Validity must be an integer greater than zero");
					return false;
				}
			} else if (key.equals("-dnamefile")) {
				i++;
				if (i == argv.length) {
					missingArg = true;
					break;
				}
				dnameFile = argv[i];
			} else if (key.equals("-authorfile")) {
				i++;
				if (i == argv.length) {
					missingArg = true;
					break;
				}
				authorFile = argv[i];
			} else {
				printError("Illegal option: " + argv[i]);
				return false;
			}
		}

		if (missingArg) {
			printError(argv[i-1] + " requires an argument");
			return false;
		}

		// Conflict checks run before any file is read, so a rejected combination never opens the
		// -dnamefile or -authorfile paths.
		if (distinguishedName != null && dnameFile != null) {
			printError("Cannot specify -dname and -dnamefile together");
			return false;
		}

		if (author != null && authorFile != null) {
			printError("Cannot specify -author and -authorfile together");
			return false;
		}

		// The subject comes either from a distinguished name or from an author, never both.
		if (distinguishedName != null || dnameFile != null) {
			if (author != null || authorFile != null) {
				printError("Cannot specify distinguished name and author together");
				return false;
			}
		}

		// Rejected because generateAuthorKeyPair overwrites alias with "author" whenever an author
		// is set.
		if (alias != null && (author != null || authorFile != null)) {
			printError("Cannot specify alias and author together");
			return false;
		}

		// Reached only when -dname was absent (checked above); the file's first line becomes the
		// distinguished name.
		if (dnameFile != null) {
			try {
				distinguishedName = readFirstLine(dnameFile);
			} catch (Exception e) {
				printError("Cannot read file " + dnameFile + ": " + e.getMessage());
				return false;
			}
		}

		if (authorFile != null) {
			try {
				author = readFirstLine(authorFile);
			} catch (Exception e) {
				printError("Cannot read file " + authorFile + ": " + e.getMessage());
				return false;
			}
		}

		return true;
	}

	/**
	 * Validates options, builds the subject name, generates a key pair and a self-signed
	 * certificate, then writes the keystore; each failure prints an error and returns false.
	 */
	private boolean generateAuthorKeyPair() {
		boolean result = true;

		if (keystorePath == null) {
			keystorePath = getDataDirectory() + File.separator + "author.p12";
		}

		// All checks run before returning, so every missing or invalid option is reported at once;
		// e.g. no -storepass and no -dname prints two errors.
		if (storePassword == null) {
			printError("Must specify -storepass");
			result = false;
		}

		if (distinguishedName == null && author == null) {
			printError("Must specify -dname or -author");
			result = false;
		}

		// Checked only when a password was given, so a missing password is reported once, not
		// twice.
		if (storePassword != null && storePassword.length() < 6) {
			printError("Password must be at least 6 characters");
			result = false;
		}

		if (!result) {
			return false;
		}

		Certificate selfsignedCert = null;

		String subjectDN = null;
		// The author becomes a single CN; e.g. "Doe, John" gives "CN=Doe, John", and on Windows
		// "CN=Doe\, John", with the comma escaped in DN syntax.
		if (author != null) {
			subjectDN = "CN=" + author;
			String os = System.getProperty("os.name");
			if (os.startsWith("Windows")) {
				subjectDN = escapeCommas(subjectDN);
			}
			alias = "author";
		} else {
			subjectDN = distinguishedName;
		}

		// Reached with -dname and no -alias.
		if (alias == null) {
			alias = "author";
		}

		X509Name x509Name=null;

		// Any exception while parsing the subject string is reported as an invalid distinguished
		// name.
		try {
			x509Name = new X509Name(subjectDN);
		} catch (Exception e) {
			printError("Invalid distinguished name");
			return false;
		}

		// Setting up validity dates for certificate
		Calendar notBefore = Calendar.getInstance();
		Calendar notAfter = Calendar.getInstance();

		// notAfter is validityDays whole days after the current time; with the default 7300 days
		// that is 630,720,000,000 ms later.
		notAfter.setTimeInMillis(notBefore.getTimeInMillis() + (validityDays * millisPerDay));

		Validity validity = new Validity(notBefore, notAfter);

		// Generating ECDSA key pair for signature
		KeyPair signatureKeyPair=null;
		// Generating certificate
		Certificate signatureCert=null;
		try {
			signatureKeyPair = generateEcdsaKeyPair();

			// selfsignedCert is null here, so createCertificate uses the subject as issuer and the
			// certificate is signed by its own private key.
			signatureCert = createCertificate(signatureKeyPair.getPublic(), x509Name, signatureKeyPair.getPrivate(), selfsignedCert, validity);
		} catch (Exception e) {
			printError("Cannot generate certificate: " + e.getMessage());
			return false;
		}

		try {
			// The private key that signed the certificate is stored alongside it under the same
			// password.
			saveKeystore(signatureCert, signatureKeyPair.getPrivate(), keystorePath, storePassword);
		} catch (Exception e) {
			printError("Cannot export to PKCS12: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Decodes the certificate file and prints its text form through a UTF-8 PrintStream so
	 * non-ASCII name characters are written as UTF-8.
	 */
	private boolean printCertificate() {
		if (certFile==null) {
			printError("Must specify -file");
			return false;
		}
		Certificate certificate=null;

		try {
			// AsnException means the bytes could not be decoded; IOException covers a missing or
			// unreadable file.
			certificate = readCertificate(certFile);
		} catch (AsnException e) {
			printError("Unable to decode certificate");
			return false;
		} catch (IOException e) {
			printError(e.getMessage());
			return false;
		}

		try {
			String dump = CertificateTextFormatter.certificateText(certificate,0);
			PrintStream writer = new PrintStream(System.out, true, "UTF-8");
			writer.print(dump);
		} catch (Exception e) {
			printError(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Loads the keystore with the password and writes its first certificate to certFile.
	 */
	private boolean exportCertificate() {
		boolean result = true;

		// Both checks run before returning so both missing options are reported together.
		if (storePassword==null) {
			printError("Must specify -storepass");
			result = false;
		}

		if (certFile==null) {
			printError("Must specify -file");
			result = false;
		}

		if (result==false) {
			return false;
		}

		if (keystorePath == null) {
			keystorePath = getDataDirectory() + File.separator + "author.p12";
		}

		PKCS12 pkcs12=null;
		try {
			pkcs12 = loadKeystore(keystorePath, storePassword);
		} catch (IOException e) {
			printError("Failed to load file: " + e.getMessage());
			return false;
		} catch (InvalidKeyException e) {
			printError("Failed to decrypt file - invalid password");
			return false;
		}
		// loadKeystore has already printed its own error on a MAC mismatch, so nothing more is
		// printed here.
		if (pkcs12==null) {
			return false;
		}

		// Only the certificate at index 0 is exported, even when the keystore holds more.
		Certificate certificate = pkcs12.getCertificate(0);
		if (certificate==null) {
			printError("PKCS12 structure does not contain a certificate");
			return false;
		}

		try {
			certificate.encode(certFile, 2);
		} catch (IOException e) {
			printError("Failed to export certificate: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Loads the keystore and reports its private key and certificates, as MD5 fingerprints or,
	 * with -verbose, as full text under the alias.
	 */
	private boolean listKeystore() {
		int i;
		int aliasCount;
		boolean result = true;

		if (storePassword==null) {
			printError("Must specify -storepass");
			result = false;
		}

		if (result==false) {
			return false;
		}

		if (keystorePath == null) {
			keystorePath = getDataDirectory() + File.separator + "author.p12";
		}

		PKCS12 pkcs12 = null;
		try {
			pkcs12 = loadKeystore(keystorePath, storePassword);
		} catch (IOException e) {
			printError("Failed to load file: " + e.getMessage());
			return false;
		} catch (InvalidKeyException e) {
			printError("Failed to decrypt file - invalid password");
			return false;
		}

		if (pkcs12 == null) {
			return false;
		}

		// A keystore without a private key prints no key line.
		PrivateKey privateKey = pkcs12.getPrivateKey();
		if (privateKey != null) {
			System.out.println("Found 1 private key");
		}

		aliasCount = pkcs12.getCountCertificates();
		// With zero certificates nothing more is printed and the listing still counts as a
		// success.
		if (aliasCount > 0) {
			if (aliasCount == 1) {
				System.out.println("Found 1 certificate:");
			} else {
				System.out.println("Found " + aliasCount + " certificates:");
			}

			// "1" is shown when the key attributes carry no friendlyName; otherwise that value is
			// used, and the same alias labels every certificate listed.
			String alias = "1";
			IgnorableAttributes keyAttributes = pkcs12.getKeyAttributes();

			for (i = 0; i < keyAttributes.size(); i++) {
				AsnSequence attrib = (AsnSequence) keyAttributes.getValue(i);
				AsnObjectId type = (AsnObjectId) attrib.getValue(0);

				// The first matching attribute wins; the loop stops there.
				if (type.getValue().equals("1.2.840.113549.1.9.20")) {
					// pkcs9 - friendlyName
					AsnSetOfAny attrValue = (AsnSetOfAny) attrib.getValue(1);
					alias = ((AsnString) attrValue.getValue(0)).getValue();
					break;
				}
			}

			for (i = 0; i < aliasCount; i++) {
				Certificate selfSignedCert = pkcs12.getCertificate(i);

				if (!verbose) {
					System.out.println("Certificate fingerprint (MD5): " + selfSignedCert.getThumbprint("MD5"));
				} else {
					// A formatting failure is reported for that certificate and the loop
					// continues; the method still returns true.
					try {
						System.out.println(Indent.indent(4) + "Alias:\n\t" + alias);
						String dump = CertificateTextFormatter.certificateText(selfSignedCert,4);
						System.out.println(dump);
					} catch (Exception e) {
						printError("Unable to read certificate");
					}
					// Separates verbose entries with a blank line, but not after the last one.
					if (i < aliasCount - 1) {
						System.out.println();
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Chooses a per-user data directory by OS: a company folder under Library on macOS, under the
	 * local application data folder on Windows (older layout for XP, 2000 and 2003), and a hidden
	 * folder in the home directory elsewhere.
	 */
	private File getDataDirectory() {
		String osName = System.getProperty("os.name");
		String fileSep = System.getProperty("file.separator");
		String homeDir = System.getProperty("user.home");
		String companyName = "Example Devices";
		File dir;
		String filename="";

		// Library is created first because mkdir makes only one directory level.
		if (osName.startsWith("Mac OS X")) {
			filename = homeDir + fileSep + "Library";

			dir = new File(filename);
			if (!dir.exists()) {
				dir.mkdir();
			}

			if (!dir.isDirectory()) {
				printError("Cannot create application data directory: " + filename);
				throw new IllegalStateException("Cannot create application data directory: " + filename);
			}
			filename = filename + fileSep + companyName;
		} else if (osName.startsWith("Windows")) {
			if (osName.contains("Windows XP") || osName.contains(" 2000") || osName.contains(" 2003")) {
				filename = homeDir + fileSep + "Local Settings" + fileSep + "Application Data" + fileSep + companyName;
			} else {
				filename = homeDir + fileSep + "AppData" + fileSep + "Local" + fileSep + companyName;
			}
		} else {
			filename = homeDir + fileSep + ".rim";
		}

		// mkdir creates only the final level; if it still does not exist, the fallback below tries
		// the companyName folder directly in the home directory.
		dir = new File(filename);
		if (!dir.exists()) {
			dir.mkdir();
		}

		if (!dir.exists()) {
			filename = homeDir + fileSep + companyName;

			dir = new File(filename);
			dir.mkdir();
		}

		// If no directory could be made, the IllegalStateException passes up through the handler
		// and run to main, giving exit status 1.
		if (!dir.isDirectory()) {
			printError("Cannot create application data directory: " + filename);
			throw new IllegalStateException("Cannot create application data directory: " + filename);
		}

		return dir;
	}

	/**
	 * Decodes the PFX and checks the password MAC before decrypting anything; on a mismatch it
	 * prints an error and returns null, while IOException and InvalidKeyException reach callers,
	 * which report them.
	 */
	private PKCS12 loadKeystore(String filename, String passwordString) throws IOException, InvalidKeyException {
		PFX pfx = new PFX();

		pfx.decode(filename, 2);

		PKCS12 pkcs12 = new PKCS12(pfx);
		PKCS12PasswordKey macKey = new PKCS12PasswordKey(passwordString.toCharArray());
		if (pkcs12.verifyMac(macKey) == false) {
			printError("Cannot decrypt PKCS12 data - invalid password");
			return null;
		}

		// Key and certificate bags are decrypted with the same password that passed the MAC check.
		pkcs12.decryptKey(passwordString.toCharArray());
		pkcs12.decryptCerts(passwordString.toCharArray());

		return pkcs12;
	}

	/**
	 * Builds a PKCS12 from the certificate and key, encrypts both with DESede PBE at
	 * pbeIterations, and MACs it with the password. When an alias is set, it then rewrites the
	 * friendlyName and the MAC before writing the file.
	 */
	private void saveKeystore(Certificate selfSignedCert, PrivateKey privateKey, String filename, String passwordString)
			throws IOException, InvalidKeyException {
		PKCS12 pkcs12 = new PKCS12(selfSignedCert, privateKey);
		pkcs12.encryptKey("DESede", passwordString.toCharArray(), null, pbeIterations);
		pkcs12.encryptCerts("DESede", passwordString.toCharArray(), null, pbeIterations);

		PFX pfx = pkcs12.mac(new PKCS12PasswordKey(passwordString.toCharArray()));

		/* set friendlyName */
		if (alias != null) {
			// Element 1 of the PFX holds the encoded AuthenticatedSafes inside an octet string;
			// element 2 holds the MacData.
			ContentInfo macedAuthData = (ContentInfo) pfx.getValue(1);
			AsnOctetString macedAuthDataAsnOctetString = (AsnOctetString) macedAuthData.getContent();

			AuthenticatedSafes authSafes = new AuthenticatedSafes();
			authSafes.decode(macedAuthDataAsnOctetString.getValue(), 2);
			// Only the first ContentInfo of the safes is opened and edited.
			ContentInfo authCI = (ContentInfo) authSafes.getValue(0);
			AsnOctetString certIDAsnOctetString = (AsnOctetString) authCI.getContent();

			SafeContents certSC = new SafeContents();
			certSC.decode(certIDAsnOctetString.getValue(), 2);
			for (int i=0; i<certSC.size(); i++) {
				SafeBag safeBag = (SafeBag)certSC.getValue(i);
				// In each bag only the first friendlyName attribute found in element 2 is set to
				// alias.
				IgnorableAttributes attributes = (IgnorableAttributes)safeBag.getValue(2);
				for (int j=0; j<attributes.size(); j++) {
					AsnSequence attribute = (AsnSequence)attributes.getValue(j);
					AsnObjectId attrid = (AsnObjectId)attribute.getValue(0);
					if (attrid.getValue().equals("1.2.840.113549.1.9.20")) {
						AsnSetOfAny fname = (AsnSetOfAny)attribute.getValue(1);
						((AsnString)fname.getValue(0)).setValue(alias);
						break;
					}
				}
			}
			// Re-encoded inner to outer, bag contents first and then the safes, so the outer octet
			// string carries the edited bytes.
			certIDAsnOctetString.setValue(certSC.encode(2));
			macedAuthDataAsnOctetString.setValue(authSafes.encode(2));

			// The edit changed the bytes the MAC covers, so it is recomputed with the salt and
			// iteration count already in MacData; without this, verifyMac in loadKeystore would
			// reject the file.
			MacData macData = (MacData) pfx.getValue(2);

			DigestInfo digest = (DigestInfo) macData.getValue(0);
			AsnOctetString macSalt = (AsnOctetString) macData.getValue(1);
			AsnInteger macIterations = (AsnInteger) macData.getValue(2);

			AsnOctetString digestData = (AsnOctetString)digest.getValue(1);

			/* generate mac */
			try {
				SecretKeyFactory skf = SecretKeyFactory.getInstance("PBE");
				PBEKeySpec macPassSpec = new PBEKeySpec(passwordString.toCharArray());
				SecretKey macPassKey = skf.generateSecret(macPassSpec);
				PBEParameterSpec macParams = new PBEParameterSpec(macSalt.getValue(), macIterations.getInt());

				// HMAC over the re-encoded authenticated safes, stored in place of the old digest.
				Mac mac = Mac.getInstance("HmacPBESHA1");
				mac.init(macPassKey, macParams);
				mac.update(macedAuthDataAsnOctetString.getValue());

				digestData.setValue(mac.doFinal());

			} catch (InvalidAlgorithmParameterException ex) {
			} catch (NoSuchAlgorithmException ex) {
			} catch (InvalidKeySpecException ex) {
			}
		}

		// The PFX, edited or not, is written to filename.
		pfx.encode(filename, 2);
	}

	/**
	 * Reads the whole file and decodes it as one certificate; the stream is closed in finally even
	 * when decoding throws.
	 */
	private Certificate readCertificate(String filename) throws IOException, AsnException {
		FileInputStream fileInputStream = new FileInputStream(filename);
		Certificate cert = new Certificate();
		try {
			cert.decode(StreamUtils.readAll(fileInputStream), 2);
		} finally {
			fileInputStream.close();
		}
		return cert;
	}

	/*
	 *  Creates a certificate signed with the given private key; no extensions are added.
	 */
	private Certificate createCertificate(PublicKey pubKey, X509Name x509Name, PrivateKey privKey, Certificate signCert, Validity validity) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		// A null name is replaced by an empty X509Name.
		if (x509Name==null) {
			x509Name = new X509Name("");
		}

		SubjectPublicKeyInfo pubKeyInfo = new SubjectPublicKeyInfo();
		// The public key is turned into the library's SubjectPublicKeyInfo by decoding its X.509
		// encoding.
		pubKeyInfo.decode(SecurityUtils.getX509Encoded(pubKey),2);

		// The serial number is 16 random bytes (128 bits), so two generated certificates are very
		// unlikely to share one.
		byte[] serialNumberBytes = new byte[16];
		random.nextBytes(serialNumberBytes);
		AsnInteger serialNumber = new AsnInteger(serialNumberBytes);

		Name signer = null;

		Name subject = new Name(x509Name);

		// With no signing certificate the issuer equals the subject, making the result
		// self-signed.
		if (signCert != null) {
			signer = signCert.getSubjectName();
		} else {
			signer = subject;
		}

		TBSCertificate tbsCertificate = new TBSCertificate(new Version(2), serialNumber, null, signer, validity, subject, pubKeyInfo, (AsnBitString) null, (AsnBitString) null, null);
		Certificate certificate = new Certificate(tbsCertificate);

		// Signs with SHA512withECDSA using privKey.
		certificate.sign(signatureAlgorithm, null, privKey);

		return certificate;
	}

	/**
	 * Key pair on the P-521 curve, drawn from the shared random source.
	 */
	private KeyPair generateEcdsaKeyPair() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		KeyPairGenerator keyPairGenerator = SecurityUtils.getKeyPairGenerator("ECDSA");
		keyPairGenerator.initialize(CurveList.byName("P-521"), random);
		return keyPairGenerator.generateKeyPair();
	}

	/**
	 * Puts a backslash before each comma; split with limit -1 keeps empty trailing parts, so "a,"
	 * becomes "a\," and "a,b,c" becomes "a\,b\,c", while a string without commas is returned
	 * unchanged.
	 */
	public String escapeCommas(String s) {
		if (s.contains(",")) {
			String[] parts = s.split(",", -1);
			int length = parts.length;
			String result = parts[0];

			for (int i = 1; i < length; i++) {
				result = result + "\\," + parts[i];
			}

			return result;
		} else {
			return s;
		}
	}

}
