// Stand-in for the toolkit's signature AlgorithmIdentifier.
package com.trustpoint.pkix.pkix1explicit;

public class SignatureAlgorithmIdentifier extends AlgorithmIdentifier {
}
