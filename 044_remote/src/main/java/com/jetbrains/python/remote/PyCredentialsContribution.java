package com.jetbrains.python.remote;

/**
 * Python's part in the remote SDK connection types: what the remote-SDK code asks about when it checks that a
 * Python SDK's connection type can be used.
 */
public final class PyCredentialsContribution {
  private PyCredentialsContribution() {
  }
}
