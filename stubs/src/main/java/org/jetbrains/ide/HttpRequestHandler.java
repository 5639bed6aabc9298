// Stand-in for the IDE host: a handler of the built-in HTTP server (registered as com.intellij.httpRequestHandler).
package org.jetbrains.ide;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

public abstract class HttpRequestHandler {
  public boolean isSupported(FullHttpRequest request) {
    return true;
  }

  public boolean isAccessible(HttpRequest request) {
    return true;
  }

  /** Sends the bytes as the response to the request (no built-in server runs here: nothing is sent). */
  protected boolean sendData(byte[] content, String name, FullHttpRequest request, io.netty.channel.Channel channel,
                             io.netty.handler.codec.http.HttpHeaders extraHeaders) {
    return false;
  }

  public abstract boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws java.io.IOException;
}
