// Stand-in for the IDE host: a web socket client of the built-in server (no socket here: sending does nothing).
package org.jetbrains.io.webSocket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import org.jetbrains.io.jsonRpc.Client;

public class WebSocketClient extends Client {
  public ByteBufAllocator getByteBufAllocator() {
    return ByteBufAllocator.DEFAULT;
  }

  public void send(ByteBuf message) {
    message.release();
  }
}
