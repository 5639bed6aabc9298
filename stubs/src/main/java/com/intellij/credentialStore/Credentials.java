// Stand-in for the IDE host: a user name and a password kept in the password safe.
package com.intellij.credentialStore;

public final class Credentials {
  private final String myUserName;
  private final OneTimeString myPassword;

  public Credentials(String user) {
    this(user, (OneTimeString)null);
  }

  public Credentials(String user, OneTimeString password) {
    myUserName = user;
    myPassword = password;
  }

  public Credentials(String user, char[] password) {
    this(user, password == null ? null : new OneTimeString(password));
  }

  public String getUserName() { return myUserName; }

  public OneTimeString getPassword() { return myPassword; }

  public String getPasswordAsString() { return myPassword == null ? null : myPassword.toString(false); }
}
