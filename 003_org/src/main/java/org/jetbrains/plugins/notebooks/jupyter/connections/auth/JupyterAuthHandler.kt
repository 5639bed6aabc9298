/*
 * Defines the extension contract for Jupyter server authentication. A handler wraps an
 * HttpSession, rewrites URLs into shareable form and saves itself as a string map, and Factory
 * extensions rebuild handlers from such a map. To pick a handler, Finder.chooseAppropriate sends
 * one GET through an application-level Apache client and reads at most 64 KiB of the body. It then
 * offers the status, lower-cased headers and body to each registered Finder in order and returns
 * the first non-null pair.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.CharsetToolkit
import java.io.ByteArrayInputStream
import java.net.URI
import java.nio.charset.StandardCharsets
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClientBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.getObfuscated
import org.jetbrains.plugins.notebooks.jupyter.connections.http.JupyterSSLWrapper

interface JupyterAuthHandler {

  val type: String

  var disabled: Boolean

  fun httpSessionWrapper(connectionParameters: JupyterConnectionParameters, originalHttpSession: HttpSession): HttpSession

  fun shareableUrl(uri: URI): URI

  /**
   * URI.create throws IllegalArgumentException on a malformed string, so this overload fails where
   * the URI overload cannot.
   */
  fun shareableUrl(url: String): String = shareableUrl(URI.create(url)).toASCIIString()

  fun save(): Map<String, String>

  interface Finder {

    /** May return null if the finder cannot choose an appropriate auth-handler. */
    fun find(uri: URI, response: HttpSession.Response<ByteArrayInputStream>): Pair<JupyterAuthHandler, URI>?

    companion object {

      @JvmField
      val EP_NAME = ExtensionPointName.create<Finder>("org.jetbrains.plugins.notebooks.jupyter.jupyterAuthHandlerFinder")

      /** Returns null if none of the registered finders chose an auth handler. */
      fun chooseAppropriate(uri: URI): Pair<JupyterAuthHandler, URI>? = chooseAppropriate(uri, HashSet<URI>())

      private fun chooseAppropriate(uri: URI, visited: Set<URI>): Pair<JupyterAuthHandler, URI>? {
        val serviceClass = AuthHttpClient::class.java
        // A missing service is reported with its classloader and the current client id, which
        // helps when it is looked up from the wrong context.
        val service = ApplicationManager.getApplication().getService(serviceClass)
          ?: throw RuntimeException(
            "Cannot find service ${serviceClass.name}" +
            " (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})"
          )
        // The use block closes the Apache response even if a finder throws.
        service.client.execute(HttpGet(uri)).use { apacheResponse ->
          val statusCode = apacheResponse.statusLine.statusCode
          // Header names are lower-cased so finders can compare them without caring about case.
          val headers = apacheResponse.allHeaders.map { it.name.lowercase() to it.value }
          // Only the first 64 KiB of the body are read
          val body = apacheResponse.entity.content.use { content ->
            var offset = 0
            val buffer = ByteArray(65536)
            while (true) {
              // Each read fills the rest of the buffer. A -1 adds nothing to the offset and ends
              // the loop, as does a full buffer. For example, a 10-byte body ends with offset 10
              // and copyOf keeps 10 bytes, while a 100 KiB body stops at 65536.
              val read = content.read(buffer, offset, buffer.size - offset)
              offset += read.coerceAtLeast(0)
              if (read < 0 || offset >= buffer.size) break
            }
            buffer.copyOf(offset)
          }
          if (LOG.isDebugEnabled) {
            LOG.debug(
              "Trying to choose an appropriate Jupyter auth handler for `${getObfuscated(uri)}`. " +
              getObfuscated(HttpSession.Response(statusCode, headers, ByteArrayInputStream(ByteArray(0))))
            )
          }
          if (LOG.isTraceEnabled) {
            LOG.trace("Body of the response for `${getObfuscated(uri)}`: ${CharsetToolkit.tryDecodeString(body, StandardCharsets.UTF_8)}")
          }
          // The sequence is lazy, so finders after the first non-null answer are never asked. Each
          // finder gets its own ByteArrayInputStream over the same bytes, so one finder's reads do
          // not use up another's input.
          return EP_NAME.extensionList.asSequence()
            .mapNotNull { matcher ->
              matcher.find(uri, HttpSession.Response(statusCode, headers, ByteArrayInputStream(body))).also {
                if (LOG.isDebugEnabled) {
                  LOG.debug("Decision of $matcher about ${getObfuscated(uri)} is $it")
                }
              }
            }
            .firstOrNull()
        }
      }

      @Service
      private class AuthHttpClient : Disposable {
        /**
         * One client is built per service instance and configured by JupyterSSLWrapper. It is
         * closed when the service is disposed.
         */
        val client: CloseableHttpClient =
          HttpClientBuilder.create().apply {
            JupyterSSLWrapper.instance.wrapApacheHttpBuilder(this)
          }.build()

        override fun dispose() {
          client.close()
        }
      }
    }
  }

  interface Factory<T : JupyterAuthHandler> {

    val type: String

    fun load(params: Map<String, *>, urlString: String): T?

    companion object {

      @JvmField
      val EP_NAME = ExtensionPointName.create<Factory<*>>("org.jetbrains.plugins.notebooks.jupyter.jupyterAuthHandlerFactory")
    }
  }

  companion object {

    private val LOG = logger<JupyterAuthHandler>()
  }
}
