// Stand-in for the ASN.1 toolkit's base type: one DER node, primitive (content) or constructed (elements).
package com.trustpoint.asn;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import com.trustpoint.utils.StreamUtils;

public class AsnObject {
  protected int tag;
  protected byte[] content = new byte[0];
  protected List<AsnObject> elements;
  private Supplier<? extends AsnObject> of;

  public AsnObject() {
  }

  /** A constructed node with the given tag, e.g. 0xA0 for an explicit [0]. */
  public AsnObject(int tag, AsnObject... elements) {
    this.tag = tag;
    this.elements = new ArrayList<>(Arrays.asList(elements));
  }

  /** Every element decodes to the given type (a SEQUENCE OF or SET OF). */
  public AsnObject of(Supplier<? extends AsnObject> type) {
    of = type;
    return this;
  }

  /** Sets an implicit tag in place of the type's own. */
  public AsnObject tag(int tag) {
    this.tag = tag;
    return this;
  }

  /** The type that element index, read with the given tag, decodes to. */
  protected AsnObject element(int index, int tag) {
    if (of != null) {
      return of.get();
    }
    switch (tag) {
    case 0x02: return new AsnInteger();
    case 0x03: return new AsnBitString();
    case 0x06: return new AsnObjectId();
    case 0x09: return new AsnReal();
    case 0x0C: case 0x12: case 0x13: case 0x14: case 0x16: case 0x17: case 0x18: case 0x1A: case 0x1C: case 0x1E:
      return new AsnString();
    case 0x30: return new AsnSequence();
    case 0x31: return new AsnSetOfAny();
    default: return (tag & 0x20) != 0 ? new AsnObject() : new AsnOctetString();
    }
  }

  public void decode(byte[] der, int encodingRules) throws AsnException {
    int expected = tag;
    try {
      if (read(der, 0, der.length) != der.length) {
        throw new AsnException("Data after the end of the encoding");
      }
    } catch (RuntimeException e) {
      throw new AsnException("Invalid encoding: " + e);
    }
    if (expected != 0 && tag != expected) {
      throw new AsnException("Unexpected tag " + Integer.toHexString(tag));
    }
  }

  public void decode(String filename, int encodingRules) throws IOException {
    try (InputStream in = new FileInputStream(filename)) {
      decode(StreamUtils.readAll(in), encodingRules);
    }
  }

  private int read(byte[] der, int pos, int limit) throws AsnException {
    int readTag = der[pos++] & 0xFF;
    // A constructed type may carry an implicit context tag, but not another universal one.
    if ((tag & 0x20) != 0 && readTag != tag && (readTag & 0xC0) == 0 || (readTag & 0x1F) == 0x1F) {
      throw new AsnException("Unexpected tag " + Integer.toHexString(readTag));
    }
    tag = readTag;
    int length = der[pos++] & 0xFF;
    if (length > 0x80 && length <= 0x84) {
      int count = length & 0x7F;
      for (length = 0; count > 0; count--) {
        length = (length << 8) | (der[pos++] & 0xFF);
      }
    } else if (length >= 0x80) {
      throw new AsnException("Unsupported length");
    }
    int end = pos + length;
    if (length < 0 || end > limit) {
      throw new AsnException("Length beyond the data");
    }
    if ((tag & 0x20) == 0) {
      content = Arrays.copyOfRange(der, pos, end);
      elements = null;
      return end;
    }
    elements = new ArrayList<>();
    while (pos < end) {
      AsnObject element = element(elements.size(), der[pos] & 0xFF);
      elements.add(element);
      pos = element.read(der, pos, end);
    }
    return end;
  }

  public byte[] encode(int encodingRules) {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if (elements == null) {
      body.writeBytes(content);
    } else {
      for (AsnObject element : elements) {
        body.writeBytes(element.encode(encodingRules));
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    int length = body.size();
    if (length < 0x80) {
      out.write(length);
    } else {
      int count = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
      out.write(0x80 | count);
      for (int i = count - 1; i >= 0; i--) {
        out.write(length >> (8 * i));
      }
    }
    out.writeBytes(body.toByteArray());
    return out.toByteArray();
  }

  public void encode(String filename, int encodingRules) throws IOException {
    try (OutputStream out = new FileOutputStream(filename)) {
      out.write(encode(encodingRules));
    }
  }

  public int size() {
    return elements == null ? 0 : elements.size();
  }

  /** Element index, or null when there is no such element. */
  public AsnObject getValue(int index) {
    return index < size() ? elements.get(index) : null;
  }
}
