/*
 * Feeds HTTP requests straight into the python.scientific handler, found among the registered HTTP
 * request handlers, using an embedded Netty channel in place of a network connection. A POST of a
 * JSON figure is accepted and answered with 200 OK. After pending application events run, it shows
 * up as the only figure in the project's plots tool window. Requests with another method or path
 * are not supported. Once the project stops sending matplotlib plots to the tool window, the
 * handler refuses access.
 */
package com.jetbrains.python.scientific;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.scientific.figures.Figure;
import com.jetbrains.python.scientific.figures.PyPlotToolWindow;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.*;
import org.jetbrains.ide.HttpRequestHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/** matplotlib's figures posted to the built-in server's python.scientific service. */
class PySciRestServiceTest {
  /**
   * Returns the first registered extension that is a PySciRestService; when none is, an
   * AssertionError fails the test.
   */
  private static HttpRequestHandler handler() {
    for (Object extension : Registry.extensions("com.intellij.httpRequestHandler")) {
      if (extension instanceof PySciRestService) return (HttpRequestHandler)extension;
    }
    throw new AssertionError("the python.scientific service is not registered");
  }

  /**
   * Builds an HTTP/1.1 POST whose body is the given text encoded as UTF-8 in a new buffer.
   */
  private static FullHttpRequest post(String uri, String body) {
    return new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, uri, Unpooled.copiedBuffer(body, UTF_8));
  }

  @Test
  void aPostedFigureGoesToThePlotsToolWindow(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    HttpRequestHandler handler = handler();
    // an absolute-form URI is taken as its path
    FullHttpRequest request = post("http://127.0.0.1:63342/api/python.scientific", "{\"type\": \"image/png\", \"body\": \"iVBORw0KGgo=\"}");
    assertTrue(handler.isSupported(request));
    assertTrue(handler.isAccessible(request));
    // An embedded channel with a pass-through handler supplies a real ChannelHandlerContext.
    // Responses written through it are queued, and readOutbound takes them back.
    EmbeddedChannel channel = new EmbeddedChannel(new ChannelInboundHandlerAdapter());
    ChannelHandlerContext context = channel.pipeline().firstContext();
    // process returns true when it handled the request; the decoder is given the full absolute
    // URI.
    assertTrue(handler.process(new QueryStringDecoder(request.uri()), request, context));
    // The first outbound message must be a full response with status OK.
    assertEquals(HttpResponseStatus.OK, ((FullHttpResponse)channel.readOutbound()).status());

    // An empty invokeAndWait lets earlier queued events run, so a figure added through the event
    // queue is in place before the tool window is read.
    ApplicationManager.getApplication().invokeAndWait(() -> { });
    List<Figure> figures = PyPlotToolWindow.getInstance(project).getFigures();
    assertEquals(1, figures.size());
    assertEquals("image/png", figures.get(0).getType());
    // Type and body are stored exactly as sent, without decoding the body.
    assertEquals("iVBORw0KGgo=", figures.get(0).getBody());
  }

  @Test
  void onlyPostsToItsPathAreTakenAndOnlyWhilePlotsGoToTheToolWindow(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    HttpRequestHandler handler = handler();
    // A GET on the right path is rejected, and so is a POST on another path.
    assertFalse(handler.isSupported(new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/api/python.scientific")));
    assertFalse(handler.isSupported(post("/api/other", "{}")));
    // With plots no longer going to the tool window, an otherwise supported request becomes
    // inaccessible.
    PySciProjectComponent.getInstance(project).setMatplotlibInToolwindow(false);
    assertFalse(handler.isAccessible(post("/api/python.scientific", "{}")));
  }
}
