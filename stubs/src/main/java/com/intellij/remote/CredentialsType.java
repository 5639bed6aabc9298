// Stand-in for the IDE host: a kind of remote-interpreter connection.
package com.intellij.remote;

public abstract class CredentialsType<T> {
  private final String myName;

  protected CredentialsType(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
