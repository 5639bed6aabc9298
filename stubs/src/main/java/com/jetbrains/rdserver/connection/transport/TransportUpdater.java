// Stand-in for the IDE host: takes a client's new transport into its connection (always taken here).
package com.jetbrains.rdserver.connection.transport;

import com.intellij.codeWithMe.ClientId;
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo;

public class TransportUpdater {
  public record Result(boolean isUpdated, String errorMessage) {
  }

  public Result update(ClientId clientId, TransportInfo transportInfo) {
    return new Result(true, null);
  }
}
