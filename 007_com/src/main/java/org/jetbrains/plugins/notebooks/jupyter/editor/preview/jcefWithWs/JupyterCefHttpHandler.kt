/*
 * Serves the preview page and its css and js resources through the built-in HTTP server. It
 * handles only requests under the /jupyter prefix that the web API allows. Each resource is found
 * through JupyterFrontendLocator and sent as raw bytes.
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
    private const val prefix = "/jupyter"
  }

  override fun isSupported(request: FullHttpRequest): Boolean {
    return super.isSupported(request) && JupyterJCefWebApi.isHttpAllowed(request.uri())
  }

  override fun process(urlDecoder: QueryStringDecoder,
                       request:    FullHttpRequest,
                       context:    ChannelHandlerContext): Boolean
  {
    val uri = request.uri()
    if (!uri.startsWith(prefix)) return false
    // Collapsing double slashes turns /jupyter//main.js into /jupyter/main.js, so the substring
    // below yields main.js.
    val fixed = uri.replace("//", "/")
    // skip the prefix together with the following slash
    val fileName = fixed.substring(prefix.length + 1)

    val fileNameTrimmed = fileName.trim('/')
    // A bare /jupyter/ request maps to the notebook preview page before the extension filter is
    // applied.
    if (fileNameTrimmed.isEmpty()) {
      return context.channel().readFile(request, "notebookPreview.html")
    }

    // Paths that contain .. are refused, and only css and js extensions are served; any other
    // request returns false.
    if (fileName.contains("..")) return false
    val fileExt = FileUtilRt.getExtension(fileName)
    if (fileExt !in allowedTypes) return false

    return context.channel().readFile(request, fileName)
  }

  private fun Channel.readFile(request: FullHttpRequest, fileName: String): Boolean {
    val bytes = JupyterFrontendLocator.getResource(fileName).readBytes()
    return sendData(bytes, fileName, request, this, EmptyHttpHeaders.INSTANCE)
  }
}
