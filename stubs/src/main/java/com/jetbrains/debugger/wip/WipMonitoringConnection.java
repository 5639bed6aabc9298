// Stand-in for the JavaScript debugger (WIP): a connection to a debugger endpoint that waits for its targets (the debugger engine is not here: opens nothing).
package com.jetbrains.debugger.wip;

import java.net.InetSocketAddress;

public class WipMonitoringConnection {
  public WipMonitoringConnection(BootstrapProvider bootstrapProvider) {
  }

  public void open(InetSocketAddress address) {
  }
}
