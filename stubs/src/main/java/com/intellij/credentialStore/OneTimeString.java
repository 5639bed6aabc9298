// Stand-in for the IDE host: a secret string (a password or token).
package com.intellij.credentialStore;

public final class OneTimeString {
  private final String myValue;

  public OneTimeString(String value) {
    myValue = value;
  }

  public OneTimeString(char[] value) {
    this(new String(value));
  }

  public String toString(boolean clear) {
    return myValue;
  }
}
