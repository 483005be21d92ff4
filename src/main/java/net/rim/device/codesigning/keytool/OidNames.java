/*
 * Maps dotted OIDs to readable names and inserts those names into text. A static initializer fills
 * the table from an oid.map resource, adds a fixed set of curve and extension entries, then sorts
 * the OIDs longest first. lookupName gives a name for one OID. annotateOids appends names after
 * every known OID found in a string. annotateText applies that to each line holding an "Oid "
 * marker. All state is static and is set up only by the initializer.
 */
package net.rim.device.codesigning.keytool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OidNames
{
  /**
   * Every OID added, duplicates included, sorted longest first after loading; annotateOids scans
   * it in that order.
   */
  private static ArrayList<String> oidList = new ArrayList<String>();
  /**
   * Maps an OID to its name; the first name added for an OID is the one kept.
   */
  private static HashMap<String, String> oidNames = new HashMap<String, String>();

  static {
    try
    {
      // Any failure is printed and swallowed, so the class still loads, holding only the entries
      // added before the failure.
      loadOidMap();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Parses the resource a character at a time with a small state machine. Name lines look like
   * "Foo" 1.2.3. Leading spaces and tabs are skipped. Lines starting with #, { or } are skipped to
   * the end of the line. A quote starts a name, which runs to the next quote. Non-digits are then
   * skipped until the OID starts, and the OID runs over digits and dots. When the resource is
   * missing, only the built-in entries below are added.
   */
  private static void loadOidMap() throws IOException {
    InputStream oidMapStream = OidNames.class.getClassLoader().getResourceAsStream("com/certicom/dca/util/oid.map");
    StringBuilder sbName;
    StringBuilder sbOid;
    if (oidMapStream != null) {
      sbName = new StringBuilder();
      sbOid = new StringBuilder();
      ParseState state = ParseState.newLine;
      int c = -1;
      while ((c = oidMapStream.read()) != -1) {
        if (state.equals(ParseState.newLine))
        {
          if (c == ' ') {
            continue;
          }

          if (c == '\t') {
            continue;
          }

          if ((c == '#') || (c == '{') || (c == '}'))
          {
            state = ParseState.skip;
            continue;
          }

          if (c == '"') {
            state = ParseState.readingName;
            continue;
          }
        }
        if (state.equals(ParseState.skip)) {
          if (c == '\n') {
            state = ParseState.newLine;
          }
        }
        else if (state.equals(ParseState.readingName)) {
          if (c == '"')
            state = ParseState.waitingForOid;
          else {
            sbName.append((char)c);
          }

        }
        else if (state.equals(ParseState.waitingForOid))
        {
          if ((c < '0') || (c > '9')) {
            continue;
          }
          sbOid.append((char)c);
          state = ParseState.readingOid;
        }
        else
        {
          if (state.equals(ParseState.readingOid))
          {
            if (((c >= '0') && (c <= '9')) || (c == '.'))
            {
              sbOid.append((char)c);
            }
            else {
              // The first character that is not a digit or a dot ends the OID, which is then
              // stored, and both buffers are cleared for the next entry.
              addOid(sbName.toString(), sbOid.toString());

              if (sbName.length() > 0) sbName.delete(0, sbName.length());
              if (sbOid.length() > 0) sbOid.delete(0, sbOid.length());

              if (c == '\n') {
                state = ParseState.newLine;
              }
              else
              {
                state = ParseState.skip;
              }

            }
          }
        }
      }
      oidMapStream.close();
    }

    // These are added after the file entries, so a name from the file wins for the same OID.
    addOid("SECP160R1", "1.3.132.0.8");
    addOid("SECP192R1", "1.2.840.10045.3.1.1");
    addOid("SECP224R1", "1.3.132.0.33");
    addOid("SECP256R1", "1.2.840.10045.3.1.7");
    addOid("SECP384R1", "1.3.132.0.34");
    addOid("SECP521R1", "1.3.132.0.35");
    addOid("SECT163K1", "1.3.132.0.1");
    addOid("SECT163R2", "1.3.132.0.15");
    addOid("SECT233K1", "1.3.132.0.26");
    addOid("SECT233R1", "1.3.132.0.27");
    addOid("SECT239K1", "1.3.132.0.3");
    addOid("SECT283K1", "1.3.132.0.16");
    addOid("SECT283R1", "1.3.132.0.17");
    addOid("SECT409K1", "1.3.132.0.36");
    addOid("SECT409R1", "1.3.132.0.37");
    addOid("SECT571K1", "1.3.132.0.38");
    addOid("SECT571R1", "1.3.132.0.39");

    addOid("WTLS5", "1.2.840.10045.3.0.1");

    addOid("Certificate Assurance Level", "1.3.6.1.4.1.3530.18.1.1");

    // Longest OIDs first so that an OID is not replaced inside a longer one
    Collections.sort(oidList, new Comparator<String>() {
      public int compareByLength(String s1, String s2) {
        return s2.length() - s1.length();
      }

      public int compare(String o1, String o2) {
        return compareByLength(o1, o2);
      }
    });
  }

  /**
   * The OID always goes into the list, but the name is stored only if none is there yet.
   */
  private static void addOid(String name, String oidString)
  {
    oidList.add(oidString);
    if (!oidNames.containsKey(oidString))
      oidNames.put(oidString, name);
  }

  public static String annotateOids(String inString)
  {
    ArrayList<String> replacedOids = new ArrayList<String>();
    Iterator<String> itr = oidList.iterator();
    while (itr.hasNext()) {
      String oidString = itr.next();
      if (inString.indexOf(oidString) != -1) {
        inString = inString.replace(oidString, "<<<" + replacedOids.size() + ">>> " + "(" + oidNames.get(oidString) + ")");
        replacedOids.add(oidString);
      }
    }
    // Placeholder i is the position in replacedOids, so each one maps back to the OID that
    // produced it.
    for (int i = 0; i < replacedOids.size(); i++) {
      inString = inString.replaceAll("<<<" + i + ">>>", replacedOids.get(i));
    }

    return inString;
  }

  public static String lookupName(String oidString)
  {
    // The OID is trimmed first, so surrounding spaces from parsed text do not stop the match; an
    // unknown OID gives null.
    return oidNames.get(oidString.trim());
  }

  /**
   * For each line holding "Oid ", the text after that marker is taken as the OID and its first
   * occurrence is replaced by the annotated form. Lines are rejoined with "\n" whatever line
   * ending the input used.
   */
  public static String annotateText(String inText) throws IOException {
    StringBuffer outText = new StringBuffer();

    StringReader sr = new StringReader(inText);
    BufferedReader br = new BufferedReader(sr);
    String line = null;

    while ((line = br.readLine()) != null) {
      if (line.indexOf("Oid ") >= 0) {
        int oidStart = line.indexOf("Oid ") + 4;
        String oidString = line.substring(oidStart).trim();
        // Quoting keeps the dots in the OID from acting as regex wildcards, and keeps any dollar
        // signs or backslashes in names from being read as group references.
        line = line.replaceFirst(Pattern.quote(oidString), Matcher.quoteReplacement(annotateOids(oidString)));
      }

      outText.append(line + "\n");
    }

    return outText.toString();
  }

  /**
   * States of the oid.map parser in loadOidMap.
   */
  static enum ParseState
  {
    newLine, readingName, waitingForOid, readingOid, skip;
  }
}
