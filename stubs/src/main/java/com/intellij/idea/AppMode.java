// Stand-in for the IDE host: how the IDE was launched. Headless as the JVM is; a remote-development host when
// started with -Didea.remote.dev.host=true (the host's launcher sets it for its remote-development command).
package com.intellij.idea;

public final class AppMode {
  public static boolean isHeadless() {
    return java.awt.GraphicsEnvironment.isHeadless();
  }

  public static boolean isRemoteDevHost() {
    return Boolean.getBoolean("idea.remote.dev.host");
  }
}
