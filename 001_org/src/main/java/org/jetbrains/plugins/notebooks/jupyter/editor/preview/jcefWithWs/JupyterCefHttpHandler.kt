/*
 * Serves the notebook preview's static front end over the IDE's built-in HTTP server. isSupported
 * admits only paths under the jupyter prefix, and only while some notebook is open. process then
 * strips the prefix and maps an empty path to notebookPreview.html. It rejects paths containing
 * "..", serves only css and js files, and loads each one through JupyterFrontendLocator before
 * sending it with sendData.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import com.intellij.openapi.util.io.FileUtilRt

import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.EmptyHttpHeaders
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.QueryStringDecoder

import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterFrontendLocator

class JupyterCefHttpHandler : HttpRequestHandler() {
  companion object {
    private val allowedTypes = arrayOf("css", "js")
    private const val prefix = "/${JupyterJCefWebApi.JUPYTER_HTTP_URI}"
  }

  override fun isSupported(request: FullHttpRequest): Boolean = super.isSupported(request) && JupyterJCefWebApi.isHttpAllowed(request.uri())

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    val fullUri = request.uri()
    if (!fullUri.startsWith(prefix)) return false
    // Skips the prefix together with the slash that follows it
    val uri = fullUri.replace("//", "/").substring(prefix.length + 1).trim('/')
    if (uri.isEmpty()) return readFile(request, context.channel(), "notebookPreview.html")
    if (uri.contains("..")) return false // Escaping is not allowed
    if (allowedTypes.contains(FileUtilRt.getExtension(uri))) return readFile(request, context.channel(), uri)
    return false
  }

  private fun readFile(request: FullHttpRequest, channel: Channel, file: String): Boolean =
    sendData(JupyterFrontendLocator.getResource("/$file").readBytes(), file, request, channel, EmptyHttpHeaders.INSTANCE)
}
