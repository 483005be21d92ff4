// Stand-in for the toolkit's DirectoryString, a choice of character strings.
package com.trustpoint.pkix.pkix1explicit;

import com.trustpoint.asn.AsnString;

public class DirectoryString extends AsnString {
}
