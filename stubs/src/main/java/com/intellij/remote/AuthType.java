// Stand-in for the IDE host: how an SSH connection authenticates.
package com.intellij.remote;

public enum AuthType {
  PASSWORD, KEY_PAIR, OPEN_SSH
}
