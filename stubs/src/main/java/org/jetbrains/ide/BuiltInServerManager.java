// Stand-in for the IDE host: the built-in HTTP server (none listens here; its port is the default one).
package org.jetbrains.ide;

public class BuiltInServerManager {
  private static final BuiltInServerManager INSTANCE = new BuiltInServerManager();

  public static BuiltInServerManager getInstance() {
    return INSTANCE;
  }

  public int getPort() {
    return 63342;
  }
}
