// Stand-in for the IDE host: a saved SSH configuration of the host's SSH settings.
package com.intellij.ssh.config.unified;

public class SshConfig {
  /** The configuration's connection as credentials (this stand-in holds no host, port or user: an empty holder). */
  public com.intellij.remote.RemoteCredentialsHolder copyToCredentials() {
    return new com.intellij.remote.RemoteCredentialsHolder();
  }
}
