// Stand-in for the toolkit's PKCS#12 MAC key: the password that the MAC key is derived from.
package com.trustpoint.pkcs.pkcs12;

public class PKCS12PasswordKey {
  final char[] password;

  public PKCS12PasswordKey(char[] password) {
    this.password = password.clone();
  }
}
