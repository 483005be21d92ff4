// Stand-in for the toolkit's DigestInfo: a digest algorithm and the digest.
package com.trustpoint.pkcs.pkcs7;

import com.trustpoint.asn.AsnSequence;

public class DigestInfo extends AsnSequence {
}
