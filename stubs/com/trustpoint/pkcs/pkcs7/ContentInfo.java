// Stand-in for the toolkit's PKCS#7 ContentInfo: a content type and its [0] explicit content.
package com.trustpoint.pkcs.pkcs7;

import com.trustpoint.asn.AsnObject;
import com.trustpoint.asn.AsnObjectId;
import com.trustpoint.asn.AsnSequence;

public class ContentInfo extends AsnSequence {
  public ContentInfo() {
  }

  public ContentInfo(String contentType, AsnObject content) {
    super(new AsnObjectId(contentType), new AsnObject(0xA0, content));
  }

  public String getContentType() {
    return ((AsnObjectId) getValue(0)).getValue();
  }

  /** For data, the octet string; for encrypted data, the EncryptedData sequence. */
  public AsnObject getContent() {
    return getValue(1).getValue(0);
  }
}
