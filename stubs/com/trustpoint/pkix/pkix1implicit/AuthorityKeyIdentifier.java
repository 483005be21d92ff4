// Stand-in for the toolkit's AuthorityKeyIdentifier; its [0] key identifier decodes to an octet string.
package com.trustpoint.pkix.pkix1implicit;

import com.trustpoint.asn.AsnSequence;

public class AuthorityKeyIdentifier extends AsnSequence {
}
