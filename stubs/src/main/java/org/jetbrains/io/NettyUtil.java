// Stand-in for the IDE host: the built-in server's netty helpers.
package org.jetbrains.io;

import io.netty.handler.codec.http.FullHttpRequest;

import java.net.URI;

public final class NettyUtil {
  private NettyUtil() {
  }

  /** An absolute-form request URI (http://host:port/path?query) made relative (/path?query). */
  public static FullHttpRequest ensureRequestUriIsRelative(FullHttpRequest request) {
    String uri = request.uri();
    if (!uri.startsWith("http://") && !uri.startsWith("https://")) return request;
    URI parsed = URI.create(uri);
    String relative = parsed.getRawPath().isEmpty() ? "/" : parsed.getRawPath();
    if (parsed.getRawQuery() != null) relative += "?" + parsed.getRawQuery();
    return request.setUri(relative);
  }
}
