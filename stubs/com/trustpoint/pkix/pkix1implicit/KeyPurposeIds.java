// Stand-in for the toolkit's extended key usage value, a sequence of purpose OIDs.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnSequence;

public class KeyPurposeIds extends AsnSequence {
}
