/*
 * Serves GET requests under /codeWithMe/unattendedHostStatus on the IDE's built-in HTTP server,
 * gated by a shared token read once from a system property or environment variable. The server
 * matches method and path with isSupported and refuses everything through isAccessible when no
 * token is configured. Only then does process run, inside a telemetry span. It checks the token
 * query parameter first, and a mismatch gets 403 Forbidden. With a valid token, an exit parameter
 * makes it reply 200 and schedule application exit; otherwise it replies 200 with the JSON from
 * UnattendedStatusUtil.getStatusJson.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.diagnostic.telemetry.TracerLevel
import com.intellij.platform.diagnostic.telemetry.helpers.use
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.util.application
import com.intellij.util.text.nullize
import io.netty.buffer.ByteBufAllocator
import io.netty.buffer.ByteBufUtil
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.channel.ChannelHandlerContext
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.Responses
import java.nio.CharBuffer

/**
 * This handler supports only GET requests
 */
internal class UnattendedHostStatusHandler : HttpRequestHandler() {
  private val PREFIX = "/codeWithMe"
  private val STATUS_PREFIX: String = "$PREFIX/unattendedHostStatus"

  private val TOKEN_VARIABLE_NAME: String = "CWM_HOST_STATUS_OVER_HTTP_TOKEN"
  /**
   * The system property wins over the environment variable, and nullize(true) treats a blank value
   * as absent. A blank property therefore falls through to the environment, and blank values in
   * both leave token null; the value is read once, when the handler is created.
   */
  private val token: ByteArray? = (System.getProperty(TOKEN_VARIABLE_NAME).nullize(true)
                                   ?: System.getenv(TOKEN_VARIABLE_NAME).nullize(true))
    ?.toByteArray()

  override fun isSupported(request: FullHttpRequest): Boolean {
    // A plain prefix match, so a path such as /codeWithMe/unattendedHostStatusX, or any query
    // string after the prefix, also passes.
    return request.method() == HttpMethod.GET
           && request.uri().startsWith(STATUS_PREFIX)
  }

  override fun isAccessible(request: HttpRequest): Boolean {
    // With no token configured, or an empty one, the endpoint stays closed for every request.
    return token?.isNotEmpty() == true
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    val tracer = TelemetryManager.getTracer(RDCT)
    return tracer.spanBuilder("rdct.reportHostStatus", TracerLevel.DEFAULT)
      .setAttribute("type", "http.json")
      .use {
        val parameters = urlDecoder.parameters()
        // Only the first token value counts; a blank one becomes null and is rejected below.
        val providedToken = parameters["token"]
          ?.firstOrNull()
          ?.let { it.nullize(true) }
          ?.toByteArray()
        // MessageDigest.isEqual compares the byte arrays without stopping at the first differing
        // byte.
        if (providedToken == null || token == null || !java.security.MessageDigest.isEqual(providedToken, token)) {
          val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FORBIDDEN)
          Responses.send(response, context.channel(), request)
          return true
        }

        val exitParam = parameters["exit"]
        // The list holds one entry per occurrence, so a bare ?exit or exit= with an empty value is
        // enough to trigger exit.
        if (!exitParam.isNullOrEmpty()) {
          val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK)
          // The 200 goes out before exit is scheduled, so the caller gets a reply while the IDE is
          // still running.
          Responses.send(response, context.channel(), request)
          // Close any open modal dialogs so that the exit can proceed
          application.invokeLater({
                                    LaterInvocator.forceLeaveAllModals("UnattendedHostStatusHandler requested exit")
                                  }, ModalityState.any())
          // Queued after the modal-closing task and run only in a non-modal state, so it waits
          // until the dialogs are gone. Example: ?token=t&exit&restart passes true for restart,
          // because restart is present even with no value.
          application.invokeLater({
                                    application.exit(true, true, parameters["restart"]?.isNotEmpty() == true)
                                  }, ModalityState.nonModal())
          return true
        }

        val statusInfo = UnattendedStatusUtil.getStatusJson()

        val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                                               ByteBufUtil.encodeString(ByteBufAllocator.DEFAULT, CharBuffer.wrap(statusInfo),
                                                                        Charsets.UTF_8))
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json")
        Responses.send(response, context.channel(), request)
        return true
      }
  }
}
