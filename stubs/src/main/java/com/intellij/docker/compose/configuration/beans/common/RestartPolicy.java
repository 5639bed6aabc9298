// Stand-in for the IDE host (the Docker plug-in): a compose service's restart policy.
package com.intellij.docker.compose.configuration.beans.common;

public class RestartPolicy {
  public static RestartPolicy noRestart() {
    return new RestartPolicy();
  }
}
