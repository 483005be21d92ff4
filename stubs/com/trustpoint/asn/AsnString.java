// Stand-in for the ASN.1 toolkit's character strings (and the times, which are strings too).
package com.trustpoint.asn;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class AsnString extends AsnObject {
  public AsnString() {
  }

  public AsnString(int tag, String value) {
    this.tag = tag;
    setValue(value);
  }

  private Charset charset() {
    return tag == 0x1E ? StandardCharsets.UTF_16BE : tag == 0x0C ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
  }

  public String getValue() {
    return new String(content, charset());
  }

  public void setValue(String value) {
    content = value.getBytes(charset());
  }

  public String toString() {
    String type = tag == 0x16 ? "IA5String" : tag == 0x13 ? "PrintableString" : tag == 0x0C ? "UTF8String" : tag == 0x1E ? "BMPString" : "String";
    return type + " \"" + getValue() + "\"";
  }
}
