/*
 * Starts the application in a temporary folder, finds the status handler among the registered HTTP
 * request handlers, and drives it with GET requests on an embedded Netty channel, reading back the
 * response it writes out. The token comes from a system property that a test sets before the start
 * and that is cleared after each test, so one test's token does not carry into the next. The right
 * token yields JSON with this process's pid. A wrong or missing token yields FORBIDDEN, and with
 * no token set no request is accessible.
 */
package com.jetbrains.rdserver.unattendedHost;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.*;
import org.jetbrains.ide.HttpRequestHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The unattended host's status endpoint, as the start registers it on the built-in server. */
class UnattendedHostStatusHandlerTest {
  private static final String TOKEN = "CWM_HOST_STATUS_OVER_HTTP_TOKEN";

  @AfterEach
  void clearToken() {
    System.clearProperty(TOKEN);
  }

  /**
   * The application is started first so its extensions are registered; the test fails outright
   * when none of them is the status handler.
   */
  private static HttpRequestHandler handler(Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    for (Object extension : Registry.extensions("com.intellij.httpRequestHandler")) {
      if (extension instanceof UnattendedHostStatusHandler) return (HttpRequestHandler)extension;
    }
    throw new AssertionError("the status handler is not registered");
  }

  private static FullHttpResponse get(HttpRequestHandler handler, String uri) throws Exception {
    // The handler writes its response into this channel, where readOutbound picks it up; the plain
    // adapter only gives the pipeline a first context to pass to process.
    EmbeddedChannel channel = new EmbeddedChannel(new ChannelInboundHandlerAdapter());
    ChannelHandlerContext context = channel.pipeline().firstContext();
    FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, uri);
    // Each request must pass the support and access checks before process runs; process returning
    // true means it handled the request and wrote a response.
    assertTrue(handler.isSupported(request));
    assertTrue(handler.isAccessible(request));
    assertTrue(handler.process(new QueryStringDecoder(uri), request, context));
    return channel.readOutbound();
  }

  @Test
  void answersWithTheStatusForTheRightTokenAndRefusesAWrongOne(@TempDir Path folder) throws Exception {
    System.setProperty(TOKEN, "s3cret");
    HttpRequestHandler handler = handler(folder);

    FullHttpResponse status = get(handler, "/codeWithMe/unattendedHostStatus?token=s3cret");
    assertEquals(HttpResponseStatus.OK, status.status());
    assertEquals("application/json", status.headers().get(HttpHeaderNames.CONTENT_TYPE));
    // The host runs in the test's own JVM, so the pid in the JSON body must be this process's.
    assertTrue(status.content().toString(StandardCharsets.UTF_8).contains("\"pid\":" + ProcessHandle.current().pid()));

    assertEquals(HttpResponseStatus.FORBIDDEN, get(handler, "/codeWithMe/unattendedHostStatus?token=wrong").status());
    assertEquals(HttpResponseStatus.FORBIDDEN, get(handler, "/codeWithMe/unattendedHostStatus").status());
    // exit answers first, then queues the quit
    assertEquals(HttpResponseStatus.OK, get(handler, "/codeWithMe/unattendedHostStatus?token=s3cret&exit").status());
    // Only GET is supported: the same path requested by POST is not.
    assertFalse(handler.isSupported(new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, "/codeWithMe/unattendedHostStatus")));
  }

  @Test
  void withoutATokenEveryRequestIsRefused(@TempDir Path folder) throws Exception {
    HttpRequestHandler handler = handler(folder);
    // With no token property set, even an empty token parameter is refused at the access check.
    assertFalse(handler.isAccessible(new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/codeWithMe/unattendedHostStatus?token=")));
  }
}
