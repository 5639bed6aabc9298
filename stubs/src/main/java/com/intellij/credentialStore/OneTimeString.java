// Stand-in for the IDE host: a secret string (a password or token).
package com.intellij.credentialStore;

public final class OneTimeString implements CharSequence {
  private final String myValue;

  public OneTimeString(String value) {
    myValue = value;
  }

  public OneTimeString(char[] value) {
    this(new String(value));
  }

  @Override
  public int length() {
    return myValue.length();
  }

  @Override
  public char charAt(int index) {
    return myValue.charAt(index);
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return myValue.subSequence(start, end);
  }

  /**
   * Ignores clear, which in the host wipes the value.
   */
  public String toString(boolean clear) {
    return myValue;
  }
}
