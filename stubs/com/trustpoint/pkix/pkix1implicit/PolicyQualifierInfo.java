// Stand-in for the toolkit's PolicyQualifierInfo: a qualifier OID and its value.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnSequence;

public class PolicyQualifierInfo extends AsnSequence {
}
