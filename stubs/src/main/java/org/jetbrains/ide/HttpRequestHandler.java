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

  public abstract boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws java.io.IOException;
}
