package com.jetbrains.plugins.webDeployment;

/**
 * How a transfer was started; the remote-SDK transfers and the local-vs-remote tasks run as CUSTOM.
 */
public enum DeploymentMode {
  CUSTOM
}
