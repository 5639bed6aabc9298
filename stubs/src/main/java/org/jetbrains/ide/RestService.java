// Stand-in for the IDE host: a REST service of the built-in server, at /api/<service name> (registered as com.intellij.httpRequestHandler).
package org.jetbrains.ide;

import com.google.gson.stream.JsonReader;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.*;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class RestService extends HttpRequestHandler {
  public static final String PREFIX = "api";
  protected static final Logger LOG = Logger.getInstance(RestService.class);

  public enum OriginCheckResult { ALLOW, FORBID, ASK_CONFIRMATION }

  protected abstract String getServiceName();

  protected boolean isMethodSupported(HttpMethod method) {
    return method == HttpMethod.GET;
  }

  /** The request is for /api/<service name>, with a method the service takes. */
  @Override
  public boolean isSupported(FullHttpRequest request) {
    if (!isMethodSupported(request.method())) return false;
    String path = new QueryStringDecoder(request.uri()).path();
    String prefix = "/" + PREFIX + "/" + getServiceName();
    return path.equals(prefix) || path.startsWith(prefix + "/");
  }

  @Override
  public boolean isAccessible(HttpRequest request) {
    return isOriginAllowed(request) != OriginCheckResult.FORBID;
  }

  /**
   * This stub asks for confirmation for every request, so isAccessible never forbids one, where
   * the IDE's RestService decides from the request's origin.
   */
  protected OriginCheckResult isOriginAllowed(HttpRequest request) {
    return OriginCheckResult.ASK_CONFIRMATION;
  }

  /** Runs the service; an error it returns is answered with 400 Bad Request. */
  @Override
  public boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws IOException {
    String error = execute(urlDecoder, request, context);
    if (error != null) {
      FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_REQUEST,
                                                              Unpooled.copiedBuffer(error, StandardCharsets.UTF_8));
      context.channel().writeAndFlush(response);
    }
    return true;
  }

  public abstract String execute(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws IOException;

  protected static void sendOk(FullHttpRequest request, ChannelHandlerContext context) {
    context.channel().writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK));
  }

  /**
   * This stub ignores focus and takes the last open project, or null when none is open, where the
   * IDE first looks for the last focused frame's project.
   */
  protected static Project getLastFocusedOrOpenedProject() {
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    return projects.length == 0 ? null : projects[projects.length - 1];
  }

  protected static JsonReader createJsonReader(FullHttpRequest request) {
    JsonReader reader = new JsonReader(new InputStreamReader(new io.netty.buffer.ByteBufInputStream(request.content()), StandardCharsets.UTF_8));
    reader.setLenient(true);
    return reader;
  }
}
