// Stand-in for the IDE host: the built-in server's response helpers.
package org.jetbrains.io;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;

public final class Responses {
  private Responses() {
  }

  public static void send(HttpResponse response, Channel channel, HttpRequest request) {
    channel.writeAndFlush(response);
  }
}
