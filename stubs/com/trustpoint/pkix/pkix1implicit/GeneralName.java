// Stand-in for the toolkit's GeneralName, a choice told apart by its context tag.
package com.trustpoint.pkix.pkix1implicit;

import java.nio.charset.StandardCharsets;

import javax.security.auth.x500.X500Principal;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.utils.ArrayUtils;

public class GeneralName extends AsnObject {
  private static final String[] KINDS = { "Other Name", "RFC822 Name", "DNS Name", "X400 Address", "Directory Address", "EDI Party Name", "URL", "IP Address", "Registered ID" };

  /** The bare value: the text of an email, DNS or URI name, the distinguished name of a directory name, else hex. */
  public String getDisplayString() {
    int kind = tag & 0x1F;
    if (kind == 1 || kind == 2 || kind == 6) {
      return new String(content, StandardCharsets.US_ASCII);
    }
    return kind == 4 ? new X500Principal(getValue(0).encode(2)).toString() : ArrayUtils.toHex(content, ' ');
  }

  /** The kind and the value, e.g. "DNS Name=example.com". */
  public String toString() {
    return KINDS[tag & 0x1F] + "=" + getDisplayString();
  }
}
