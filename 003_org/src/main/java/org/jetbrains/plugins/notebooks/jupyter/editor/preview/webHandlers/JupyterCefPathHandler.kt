/*
 * Serves local files to Jupyter preview pages under the jupyter application name of the built-in
 * web server. process checks that name, then getLocalFileBytes follows the Referer header to a ws
 * URL and takes its uuid. With that uuid it finds the listener registered in
 * JupyterCefWebSocketHandler, which maps the request path to a file. The file's bytes go back
 * through an inner HttpRequestHandler.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.webHandlers

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.getQueryParameters
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.EmptyHttpHeaders
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.QueryStringDecoder
import org.jetbrains.builtInWebServer.WebServerPathHandler
import org.jetbrains.ide.HttpRequestHandler
import java.net.URI
import java.nio.file.Files
import java.util.UUID

@Suppress("SameParameterValue")
class JupyterCefPathHandler : WebServerPathHandler() {

  private val appName: String = "jupyter"

  /**
   * An HttpRequestHandler whose process never claims a request; it is used only for its sendData,
   * which answers with the file bytes tagged with appName.
   */
  private val sender = object : HttpRequestHandler() {
    override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean = false
    fun send(bytes: ByteArray, request: FullHttpRequest, channel: Channel): Boolean = sendData(bytes, this@JupyterCefPathHandler.appName, request, channel, EmptyHttpHeaders.INSTANCE)
  }

  /**
   * [filePath] must be a URL encoded file path;
   */
  private fun getLocalFileBytes(request: FullHttpRequest, filePath: String): ByteArray? {
    val refererUri = request.headers().get(HttpHeaderNames.REFERER) ?: return null

    // The referring page must carry the socket address in its url query parameter, such as a ws
    // URL ending in ws_jupyter?uuid=<uuid>.
    val wsUrlStr = getQueryParameters(URI(refererUri))["url"] as String? ?: return null

    val wsUrl = URI(wsUrlStr)

    // Any scheme other than ws gives null, so process returns false and the request goes to other
    // handlers.
    if (wsUrl.scheme != "ws")
      return null

    val uuidStr = getQueryParameters(wsUrl)["uuid"] as String? ?: return null
    // A malformed uuid is logged and counts as no match rather than failing the request.
    val uuid = try {
      UUID.fromString(uuidStr)
    } catch (e: IllegalArgumentException) {
      Logger.getInstance(JupyterCefPathHandler::class.java).warn("Unable to decode UUID: $uuidStr", e)
      return null
    }

    // An unknown uuid, or a listener that cannot resolve the path, also gives null.
    val listener = JupyterCefWebSocketHandler.getListener(uuid) ?: return null
    val path = listener.resolveFilePath(filePath) ?: return null
    // Missing paths and directories give null; regular files are read whole into memory.
    return if (Files.exists(path) && Files.isRegularFile(path))
      Files.readAllBytes(path)
    else
      null
  }

  override fun process(
    path: String,
    project: Project?,
    request: FullHttpRequest,
    context: ChannelHandlerContext,
    projectName: String,
    decodedRawPath: String,
    isCustomHost: Boolean
  ): Boolean {
    // Requests for other application names are left to other path handlers.
    if (projectName != appName)
      return false

    val bytes = getLocalFileBytes(request, path) ?: return false
    return sender.send(bytes, request, context.channel())
  }
}
