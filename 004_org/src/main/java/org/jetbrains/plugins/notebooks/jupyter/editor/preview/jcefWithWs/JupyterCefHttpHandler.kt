/*
 * Serves the preview's static front-end files over the IDE's built-in HTTP server. A request is
 * accepted only if the web API reports at least one open notebook and its path starts with the
 * jupyter prefix. An empty path after the prefix returns the preview HTML page. Other paths return
 * css or js resources from the frontend locator. Paths containing ".." or having any other
 * extension are declined.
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

private val allowedTypes = arrayOf("css", "js")

private const val prefix = "/jupyter"

class JupyterCefHttpHandler : HttpRequestHandler() {
  override fun isSupported(request: FullHttpRequest): Boolean =
    super.isSupported(request) && JupyterJCefWebApi.isHttpAllowed(request.uri())

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    val urlDirty = request.uri()
    if(!urlDirty.startsWith("/${JupyterJCefWebApi.JUPYTER_HTTP_URI}")) {
      return false
    }

    // skip the prefix together with the slash that follows it
    val url = urlDirty.replace("//", "/").substring(prefix.length + 1)
    // Example: "/jupyter//main.js" collapses to "/jupyter/main.js" and becomes "main.js";
    // "/jupyter/" becomes "", which selects the HTML page.
    return if(url.trim('/').isEmpty()) {
      readFile(request, context.channel(), "notebookPreview.html")
    } else {
      // Rejects parent-directory segments before any resource lookup.
      if(url.contains("..")) return false

      val extension = FileUtilRt.getExtension(url)
      // The extension match is exact, so only files ending in "css" or "js" are served.
      if(extension in allowedTypes) {
        readFile(request, context.channel(), url)
      }
      else {
        return false
      }
    }
  }

  private fun readFile(request: FullHttpRequest, channel: Channel, file: String): Boolean {
    val bytes = JupyterFrontendLocator.getResource("/$file").readBytes()
    val headers = EmptyHttpHeaders.INSTANCE
    return sendData(bytes, file, request, channel, headers)
  }
}
