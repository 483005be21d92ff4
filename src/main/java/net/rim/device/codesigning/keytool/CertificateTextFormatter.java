/*
 * Turns a decoded certificate or certification request into readable text, one labelled field per
 * line. certificateText and requestText build each field as the indent, a label, a line break plus
 * tab, the value and a line break. They share describePublicKey, keyUsageText and
 * extendedKeyUsageText for the fields both kinds hold. They use OidNames to replace dotted OIDs
 * with names. Extensions are decoded from their raw values with the library's ASN.1 decoders and
 * printed in a fixed order, and SHA1 and MD5 fingerprints always close the text.
 */
package net.rim.device.codesigning.keytool;

import com.trustpoint.asn.AsnException;
import com.trustpoint.asn.AsnNamedBitString;
import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnObjectId;
import com.trustpoint.asn.AsnOctetString;
import com.trustpoint.asn.AsnReal;
import com.trustpoint.asn.AsnSetOfAny;
import com.trustpoint.pkcs.pkcs10.CertificationRequest;
import com.trustpoint.pkcs.pkcs10.CertificationRequestInfo;
import com.trustpoint.pkcs.pkcs7.IgnorableAttributes;
import com.trustpoint.pkix.pkix1explicit.AlgorithmIdentifier;
import com.trustpoint.pkix.pkix1explicit.Attribute;
import com.trustpoint.pkix.pkix1explicit.Certificate;
import com.trustpoint.pkix.pkix1explicit.DirectoryString;
import com.trustpoint.pkix.pkix1explicit.Extension;
import com.trustpoint.pkix.pkix1explicit.Extensions;
import com.trustpoint.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.trustpoint.pkix.pkix1explicit.Validity;
import com.trustpoint.pkix.pkix1implicit.AccessDescription;
import com.trustpoint.pkix.pkix1implicit.AuthorityInfoAccessSyntax;
import com.trustpoint.pkix.pkix1implicit.AuthorityKeyIdentifier;
import com.trustpoint.pkix.pkix1implicit.BasicConstraints;
import com.trustpoint.pkix.pkix1implicit.CRLDistPointsSyntax;
import com.trustpoint.pkix.pkix1implicit.CertificatePolicies;
import com.trustpoint.pkix.pkix1implicit.DistributionPoint;
import com.trustpoint.pkix.pkix1implicit.DistributionPointName;
import com.trustpoint.pkix.pkix1implicit.GeneralNames;
import com.trustpoint.pkix.pkix1implicit.KeyPurposeIds;
import com.trustpoint.pkix.pkix1implicit.PolicyInformation;
import com.trustpoint.pkix.pkix1implicit.PolicyQualifierInfo;
import com.trustpoint.pkix.pkix1implicit.PolicyQualifiers;
import com.trustpoint.security.SecurityUtils;
import com.trustpoint.utils.ArrayUtils;
import com.trustpoint.utils.Indent;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

public class CertificateTextFormatter
{
  /**
   * Taken from the platform, so the output uses the host's line ending.
   */
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");
  /**
   * Puts each value on the line after its label, indented by one tab.
   */
  private static final String INDENT_SEPARATOR = LINE_SEPARATOR + "\t";
  private static final String ISSUER_LABEL = "Issuer Name:";
  private static final String SERIAL_LABEL = "Serial Number:";
  private static final String VALID_FROM_LABEL = "Valid From:";
  private static final String VALID_TO_LABEL = "Valid To:";
  private static final String PUBLIC_KEY_LABEL = "Public Key:";
  private static final String SHA1_LABEL = "SHA1 Fingerprint:";
  private static final String MD5_LABEL = "MD5 Fingerprint:";
  private static final String SIGNATURE_ALG_LABEL = "Signature Algorithm:";
  private static final String SUBJECT_LABEL = "Subject Name:";
  private static final String KEY_USAGE_LABEL = "Key Usage:";
  private static final String EXT_KEY_USAGE_LABEL = "Extended Key Usage:";
  private static final String BASIC_CONSTRAINT_LABEL = "Basic Constraint:";
  private static final String CRL_DIST_POINT_LABEL = "CRL Distribution Point:";
  private static final String AIA_LABEL = "Authority Information Access:";
  private static final String CERT_POLICY_LABEL = "Certificate Policy:";
  private static final String AUTH_KEY_ID_LABEL = "Authority Key Identifier:";
  private static final String SUBJECT_KEY_ID_LABEL = "Subject Key Identifier:";
  private static final String SAN_LABEL = "Subject Alternative Name:";
  private static final String ASSURANCE_LEVEL_LABEL = "Certificate Assurance Level:";
  /**
   * Entry i is printed when bit i of the key usage bit string is set, so the order of these names
   * must follow the bit numbering.
   */
  private static final String[] KEY_USAGE_NAMES = { "Digital Signature", "Non-Repudiation", "Key Encipherment", "Data Encipherment", "Key Agreement", "Certificate Signing", "CRL Signing", "Encipher Only", "Decipher Only" };

  /**
   * These are matched as substrings of the annotated purpose OID text, and the first name found
   * wins, so the names must match those that OidNames produces.
   */
  private static final String[] EXT_KEY_USAGE_NAMES = { "Server Authentication", "Client Authentication", "Code Signing", "Email Protection", "Timestamping", "OCSPSigning" };

  /**
   * The request labels have the same text as the certificate labels, so both outputs line up.
   */
  private static final String CSR_SUBJECT_LABEL = "Subject Name:";
  private static final String CSR_PUBLIC_KEY_LABEL = "Public Key:";
  private static final String CSR_SIGNATURE_ALG_LABEL = "Signature Algorithm:";

  /**
   * Gives the key algorithm, a dash and a size or curve. For RSA the suffix is the modulus bit
   * length, so a 2048-bit modulus gives "2048". For EC it is the curve name, or the raw OID when
   * no name is known. For any other key type, or EC without parameters, the text ends in a bare
   * dash.
   */
  public static String describePublicKey(Certificate cert)
    throws NoSuchAlgorithmException, IOException
  {
    String keyType = cert.getPublicKeyAlg();
    String keySize = "";

    if ((cert.getPublicKey() instanceof RSAPublicKey)) {
      BigInteger modulus = ((RSAPublicKey)cert.getPublicKey()).getModulus();
      keySize = String.valueOf(modulus.bitLength());
    } else if ((cert.getPublicKey() instanceof ECPublicKey)) {
      // Element 0 of the public key info is the algorithm identifier, and its element 1 holds the
      // curve parameters.
      AlgorithmIdentifier keyInfo = (AlgorithmIdentifier)cert.getPublicKeyInfo().getValue(0);
      AsnObject params = keyInfo.getValue(1);
      if (params != null) {
        String paramsString = params.toString();
        // The parameters' text carries the curve OID after "Oid ", so everything past that marker
        // is taken as the OID.
        String oid = paramsString.substring(paramsString.indexOf("Oid ") + 4);
        String curve = OidNames.lookupName(oid);
        // If, for example, the OID text is 1.2.840.10045.3.1.7, the table in OidNames maps it to
        // "SECP256R1" and that name is used.
        keySize = curve != null ? curve : oid;
      }
    }

    return keyType + "-" + keySize;
  }

  /**
   * Works like the certificate version, but the algorithm name and key info come from the
   * request's key info and not from a certificate.
   */
  public static String describePublicKey(CertificationRequest request)
    throws NoSuchAlgorithmException, IOException
  {
    String keyType = request.getKeyInfo().getAlgorithm();
    String keySize = "";

    if ((request.getPublicKey() instanceof RSAPublicKey)) {
      BigInteger modulus = ((RSAPublicKey)request.getPublicKey()).getModulus();
      keySize = String.valueOf(modulus.bitLength());
    } else if ((request.getPublicKey() instanceof ECPublicKey)) {
      AlgorithmIdentifier keyInfo = (AlgorithmIdentifier)request.getKeyInfo().getValue(0);
      AsnObject params = keyInfo.getValue(1);
      if (params != null) {
        String paramsString = params.toString();
        String oid = paramsString.substring(paramsString.indexOf("Oid ") + 4);
        String curve = OidNames.lookupName(oid);
        keySize = curve != null ? curve : oid;
      }
    }
    return keyType + "-" + keySize;
  }

  /**
   * Gives the set key usage bits as names, comma separated. For example, bits 0 and 5 give
   * "Digital Signature, Certificate Signing". With no bit set among the first nine, the result is
   * empty.
   */
  public static String keyUsageText(Extension keyUsage) throws AsnException {
    StringBuilder text = new StringBuilder();
    AsnNamedBitString bitString = new AsnNamedBitString();

    // Only the extension's value is decoded, not its wrapper; the same mode argument, 2, is used
    // for every decode and encode call in this file.
    bitString.decode(keyUsage.getValue(), 2);

    for (int i = 0; i < KEY_USAGE_NAMES.length; i++) {
      if (bitString.getValue().get(i)) {
        if (text.length() > 0) {
          text.append(", ");
        }
        text.append(KEY_USAGE_NAMES[i]);
      }
    }
    return text.toString();
  }

  /**
   * Each purpose OID is annotated by OidNames, for example "1.2.3 (Code Signing)". The text from
   * the first matching known name up to the last character is kept, which drops the closing
   * parenthesis and leaves "Code Signing". A purpose whose annotation holds none of the known
   * names adds nothing.
   */
  public static String extendedKeyUsageText(Extension extKeyUsage) throws AsnException {
    StringBuilder text = new StringBuilder();
    KeyPurposeIds keyPurposeIds = new KeyPurposeIds();
    keyPurposeIds.decode(extKeyUsage.getValue(), 2);
    for (int i = 0; i < keyPurposeIds.size(); i++) {
      String value = OidNames.annotateOids(keyPurposeIds.getValue(i).toString());
      int index = -1;
      for (String name : EXT_KEY_USAGE_NAMES) {
        index = value.indexOf(name);
        if (index >= 0) {
          if (text.length() > 0) {
            text.append(", ");
          }
          text.append(value.substring(index, value.length() - 1));
          break;
        }
      }
    }

    return text.toString();
  }

  /**
   * Fields and extensions appear in a fixed order. Every extension block prints only when that
   * extension is present, and all are skipped when the certificate has none.
   */
  public static String certificateText(Certificate cert, int indentLevel)
    throws NoSuchAlgorithmException, IOException
  {
    String indent = Indent.indent(indentLevel);
    Validity validity = cert.getValidity();
    StringBuffer stringBuffer = new StringBuffer();
    // The serial number is printed as hex bytes joined by colons.
    stringBuffer.append(indent).append(SERIAL_LABEL).append(INDENT_SEPARATOR).append(ArrayUtils.toHex(cert.getSerialNumber(), ':')).append(LINE_SEPARATOR);

    stringBuffer.append(indent).append(SUBJECT_LABEL).append(INDENT_SEPARATOR).append(cert.getSubjectName().getRDNSequence()).append(LINE_SEPARATOR);

    stringBuffer.append(indent).append(ISSUER_LABEL).append(INDENT_SEPARATOR).append(cert.getIssuerName().getRDNSequence()).append(LINE_SEPARATOR);

    stringBuffer.append(indent).append(VALID_FROM_LABEL).append(INDENT_SEPARATOR).append(validity.getStart().getTime().toString()).append(LINE_SEPARATOR);

    stringBuffer.append(indent).append(VALID_TO_LABEL).append(INDENT_SEPARATOR).append(validity.getExpiration().getTime().toString()).append(LINE_SEPARATOR);

    stringBuffer.append(indent).append(PUBLIC_KEY_LABEL).append(INDENT_SEPARATOR).append(describePublicKey(cert)).append(LINE_SEPARATOR);

    // The library's algorithm name is the default. A name from OidNames replaces it unless that
    // name ends in "Specified", in which case the default stays.
    String signatureAlg = cert.getSignatureAlg();

    String signatureOid = cert.getSignatureAlgObjectIdentifier();
    String signatureName = OidNames.lookupName(signatureOid);
    if ((signatureName != null) && (!signatureName.endsWith("Specified"))) {
      signatureAlg = signatureName;
    }

    stringBuffer.append(indent).append(SIGNATURE_ALG_LABEL).append(INDENT_SEPARATOR).append(signatureAlg).append(LINE_SEPARATOR);

    Extensions exts = cert.getExtensions();

    if (exts != null) {
      String text = "";
      // Extensions are found by these descriptive names, except the assurance level further down,
      // which is found by its OID.
      Extension ext = exts.getExtension("Basic Constraint");
      if (ext != null) {
        BasicConstraints bcs = new BasicConstraints();
        bcs.decode(ext.getValue(), 2);

        text = "Is CA=" + bcs.isCA();

        // Only a positive path length is printed as a number; zero or a negative value gives "Path
        // Length=None", for example "Is CA=true, Path Length=None".
        if (bcs.pathLength() > 0)
          text = text + ", Path Length=" + bcs.pathLength();
        else {
          text = text + ", Path Length=None";
        }

        stringBuffer.append(indent).append(BASIC_CONSTRAINT_LABEL).append(INDENT_SEPARATOR).append(text).append(LINE_SEPARATOR);
      }

      ext = exts.getExtension("Key Usage");
      if (ext != null) {
        text = keyUsageText(ext);

        stringBuffer.append(indent).append(KEY_USAGE_LABEL).append(INDENT_SEPARATOR).append(text).append(LINE_SEPARATOR);
      }

      ext = exts.getExtension("Extended Key Usage");
      if (ext != null) {
        text = extendedKeyUsageText(ext);

        stringBuffer.append(indent).append(EXT_KEY_USAGE_LABEL).append(INDENT_SEPARATOR).append(text).append(LINE_SEPARATOR);
      }

      ext = exts.getExtension("Subject Key Identifier");
      if (ext != null) {
        AsnOctetString sKeyId = new AsnOctetString();
        sKeyId.decode(ext.getValue(), 2);
        // The key identifier bytes are printed as hex separated by spaces.
        text = ArrayUtils.toHex(sKeyId.getValue(), ' ');

        stringBuffer.append(indent).append(SUBJECT_KEY_ID_LABEL).append(INDENT_SEPARATOR).append(text).append(LINE_SEPARATOR);
      }

      ext = exts.getExtension("Authority Key Identifier");
      if (ext != null) {
        AuthorityKeyIdentifier akid = new AuthorityKeyIdentifier();
        akid.decode(ext.getValue(), 2);
        // Only the key identifier, element 0, is shown. It is optional, and without it the
        // extension is not shown.
        AsnOctetString keyId = (AsnOctetString)akid.getValue(0);
        if (keyId != null) {
          text = "KeyID=" + ArrayUtils.toHex(keyId.getValue(), ' ');
          stringBuffer.append(indent).append(AUTH_KEY_ID_LABEL).append(INDENT_SEPARATOR).append(text).append(LINE_SEPARATOR);
        }
      }

      ext = exts.getExtension("Subject Alternative Name");
      if (ext != null) {
        StringBuilder sbText = new StringBuilder();
        GeneralNames gNames = new GeneralNames();
        gNames.decode(ext.getValue(), 2);
        for (int i = 0; i < gNames.size(); i++) {
          if (sbText.length() > 0) {
            sbText.append(", ");
          }
          // Each general name is shown in its own text form, and the names are joined with commas.
          sbText.append(gNames.getValue(i).toString());
        }
        stringBuffer.append(indent).append(SAN_LABEL).append(INDENT_SEPARATOR).append(sbText).append(LINE_SEPARATOR);
      }

      ext = exts.getExtension("CRL Distribution Point");
      if (ext != null) {
        CRLDistPointsSyntax distPoints = new CRLDistPointsSyntax();
        distPoints.decode(ext.getValue(), 2);
        // Only the first distribution point is read, and of its name only the first general name
        // is shown.
        GeneralNames gNames = (GeneralNames)((DistributionPointName)((DistributionPoint)distPoints.getValue(0)).getValue(0)).getChoice();
        text = "URL=" + gNames.getName(0).getDisplayString();

        stringBuffer.append(indent).append(CRL_DIST_POINT_LABEL).append(INDENT_SEPARATOR).append(text).append(LINE_SEPARATOR);
      }

      ext = exts.getExtension("Authority Information Access");
      if (ext != null) {
        StringBuilder sbText = new StringBuilder();
        AuthorityInfoAccessSyntax aia = new AuthorityInfoAccessSyntax();
        aia.decode(ext.getValue(), 2);
        for (int i = 0; i < aia.size(); i++) {
          // The access method is annotated so that OCSP can be matched by its name, while CA
          // Issuers is matched by the raw OID text. Entries with other methods add no text of
          // their own.
          String accessMethod = OidNames.annotateOids(((AccessDescription)aia.getValue(i)).getValue(0).toString());

          if (sbText.length() > 0)
            sbText.append(", ");
          if (accessMethod.indexOf("OCSPAccessMethod") >= 0) {
            sbText.append("Access Method=On-line Certificate Status Protocol, " + ((AccessDescription)aia.getValue(i)).getValue(1).toString());
          }
          else if (accessMethod.indexOf("1.3.6.1.5.5.7.48.2") >= 0) {
            sbText.append("CA Issuers, " + ((AccessDescription)aia.getValue(i)).getValue(1).toString());
          }
        }

        stringBuffer.append(indent).append(AIA_LABEL).append(INDENT_SEPARATOR).append(sbText).append(LINE_SEPARATOR);
      }

      ext = exts.getExtension("Certificate Policy");
      if (ext != null) {
        StringBuilder sbText = new StringBuilder();
        CertificatePolicies cp = new CertificatePolicies();
        cp.decode(ext.getValue(), 2);
        for (int i = 0; i < cp.size(); i++) {
          PolicyInformation pInfo = (PolicyInformation)cp.getValue(i);
          String pIdentifierString = pInfo.getValue(0).toString();
          if (sbText.length() > 0)
            sbText.append(", ");
          // The policy OID is taken from its text after the "Oid " marker, and a comma always
          // follows it.
          sbText.append("Policy Identifier=" + pIdentifierString.substring(pIdentifierString.indexOf("Oid ") + 4) + ", ");

          PolicyQualifiers pQualifiers = (PolicyQualifiers)pInfo.getValue(1);
          // Qualifiers are optional; without them nothing follows the ", ".
          if (pQualifiers == null)
            continue;
          // Only the first qualifier of each policy is looked at.
          PolicyQualifierInfo cpsQualifier = (PolicyQualifierInfo)pQualifiers.getValue(0);
          String cpsId = cpsQualifier.getValue(0).toString();
          String qString = cpsQualifier.getValue(1).toString();
          int qstart = qString.indexOf("IA5String");
          // The qualifier text after "IA5String" has its quotes turned into spaces and is trimmed,
          // so IA5String "abc" becomes "abc".
          String cpsString = qString.substring(qstart + 9).replace('"', ' ').trim();
          // The qualifier is printed only when its id is the OID treated here as the CPS
          // qualifier; any other qualifier adds nothing.
          if (cpsId.indexOf("1.3.6.1.5.5.7.2.1") >= 0) {
            sbText.append("Policy Qualifier Id=CPS, " + "Qualifier: " + cpsString);
          }

        }

        stringBuffer.append(indent).append(CERT_POLICY_LABEL).append(INDENT_SEPARATOR).append(sbText).append(LINE_SEPARATOR);
      }

      ext = exts.getExtension(new AsnObjectId("1.3.6.1.4.1.3530.18.1.1"));
      if (ext != null) {
        AsnReal assuranceLevel = new AsnReal();
        assuranceLevel.decode(ext.getValue(), 2);
        // The assurance level is decoded as an ASN.1 real and printed as a Java double.
        text = String.valueOf(assuranceLevel.getDouble());

        stringBuffer.append(indent).append(ASSURANCE_LEVEL_LABEL).append(INDENT_SEPARATOR).append(text).append(LINE_SEPARATOR);
      }
    }

    // The fingerprints come from the certificate's own thumbprint method.
    stringBuffer.append(indent).append(SHA1_LABEL).append(INDENT_SEPARATOR).append(cert.getThumbprint("SHA1")).append(LINE_SEPARATOR);

    stringBuffer.append(indent).append(MD5_LABEL).append(INDENT_SEPARATOR).append(cert.getThumbprint("MD5")).append(LINE_SEPARATOR);

    return stringBuffer.toString();
  }

  /**
   * Prints the subject, key and signature algorithm, then one entry per request attribute, then
   * SHA1 and MD5 fingerprints of the encoded request.
   */
  public static String requestText(CertificationRequest request, int level)
    throws NoSuchAlgorithmException, IOException
  {
    String indent = Indent.indent(level);
    // Element 1 of the request is its signature algorithm. The name choice follows the same rule
    // as for certificates: a looked-up name is used unless it ends in "Specified".
    SignatureAlgorithmIdentifier signatureAlg = (SignatureAlgorithmIdentifier)request.getValue(1);
    String signatureString = signatureAlg.getAlgorithm();
    String lookup = OidNames.lookupName(signatureAlg.getObjectIdentifier());
    if ((lookup != null) && (!lookup.endsWith("Specified"))) {
      signatureString = lookup;
    }

    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append(indent).append(CSR_SUBJECT_LABEL).append(INDENT_SEPARATOR).append(request.getSubjectName()).append(LINE_SEPARATOR);
    stringBuffer.append(indent).append(CSR_PUBLIC_KEY_LABEL).append(INDENT_SEPARATOR).append(describePublicKey(request)).append(LINE_SEPARATOR);

    stringBuffer.append(indent).append(CSR_SIGNATURE_ALG_LABEL).append(INDENT_SEPARATOR).append(signatureString).append(LINE_SEPARATOR);

    // Element 0 is the request info, and its element 3 holds the attributes. These may be absent,
    // in which case the loop below does not run.
    CertificationRequestInfo requestInfo = (CertificationRequestInfo)request.getValue(0);

    IgnorableAttributes attrs = (IgnorableAttributes)requestInfo.getValue(3);
    for (int i = 0; (attrs != null) && (i < attrs.size()); i++) {
      Attribute attr = (Attribute)attrs.getValue(i);
      String type = ((AsnObjectId)attr.getValue(0)).getValue();

      // This attribute type is printed as the challenge password, taken from the first value in
      // its set.
      if (type.equals("1.2.840.113549.1.9.7")) {
        AsnSetOfAny pwdSet = (AsnSetOfAny)attr.getValue(1);
        if ((pwdSet != null) && (pwdSet.size() > 0)) {
          stringBuffer.append(indent).append("Challenge Password:").append(INDENT_SEPARATOR);

          DirectoryString pwd = (DirectoryString)pwdSet.getValue(0);
          if (pwd != null) {
            stringBuffer.append(pwd.getValue()).append(LINE_SEPARATOR);
          }
        }
      } else if (type.equals("1.2.840.113549.1.9.14")) {
        AsnSetOfAny extsSet = (AsnSetOfAny)attr.getValue(1);
        if ((extsSet != null) && (extsSet.size() > 0))
        {
          Extensions exts = (Extensions)extsSet.getValue(0);

          Extension ext = exts.getExtension("Key Usage");
          if (ext != null) {
            stringBuffer.append(indent).append(KEY_USAGE_LABEL).append(INDENT_SEPARATOR);
            stringBuffer.append(keyUsageText(ext)).append(LINE_SEPARATOR);
          }
          ext = exts.getExtension("Extended Key Usage");
          if (ext != null) {
            stringBuffer.append(indent).append(EXT_KEY_USAGE_LABEL).append(INDENT_SEPARATOR);
            stringBuffer.append(extendedKeyUsageText(ext)).append(LINE_SEPARATOR);
          }
        }
      } else {
        // Any other attribute type is printed by its dotted OID, with the value "Unknown".
        stringBuffer.append(indent).append(type).append(":").append(INDENT_SEPARATOR).append("Unknown").append(LINE_SEPARATOR);
      }
    }

    // A request has no thumbprint here, so both digests are computed over these encoded bytes and
    // printed as colon-separated hex.
    byte[] encoded = request.encode(2);

    byte[] digest = SecurityUtils.getMessageDigest("SHA1").digest(encoded);
    String fingerprint = ArrayUtils.toHex(digest, ':');
    stringBuffer.append(indent).append(SHA1_LABEL).append(INDENT_SEPARATOR).append(fingerprint).append(LINE_SEPARATOR);

    digest = SecurityUtils.getMessageDigest("MD5").digest(encoded);
    fingerprint = ArrayUtils.toHex(digest, ':');
    stringBuffer.append(indent).append(MD5_LABEL).append(INDENT_SEPARATOR).append(fingerprint).append(LINE_SEPARATOR);

    return stringBuffer.toString();
  }
}
