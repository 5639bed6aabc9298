/*
 * Implements the file contents API over an HTTP session by calling the server's /api/contents
 * endpoints. Each call logs its target at debug level and strips leading and trailing slashes from
 * the path to form the endpoint. It then sends the request through the session helpers and, where
 * a result is returned, parses the response JSON with Jackson into a contents model. When parsing
 * fails, the response is re-read as a tree, pretty-printed and attached to the thrown exception
 * along with the method and target.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.diagnostic.debug
import java.io.IOException
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.delete
import org.jetbrains.plugins.notebooks.jupyter.connections.http.executeAndCheck
import org.jetbrains.plugins.notebooks.jupyter.connections.http.getRequestURI
import org.jetbrains.plugins.notebooks.jupyter.connections.http.patch
import org.jetbrains.plugins.notebooks.jupyter.connections.http.put

class HttpSessionFileContentsApi(
  private val httpSession: HttpSession
) : FileContentsApi {

  @Throws(IOException::class)
  override fun getFileNode(path: String, content: Boolean): ContentsApiModel {
    LOG.debug { "Authority ${httpSession.baseURI.authority}, call getFileNode(\"${path}\", content=$content)." }

    // For example, "/dir/a.ipynb/" becomes "/api/contents/dir/a.ipynb", and an empty or "/" path
    // targets the contents root.
    val endpoint = "/api/contents/${path.trim('/')}"
    // content=0 asks for metadata only, while content=1 also returns the file or directory
    // contents.
    val query = "content=${if (content) "1" else "0"}"
    val requestURI = httpSession.getRequestURI(endpoint, query)
    val response = HttpSession.Request(HttpSession.Method.GET, requestURI)
    // The response text is parsed only after executeAndCheck returns for the expected status 200.
    val responseText = httpSession.executeAndCheck(response, 200)

    return try {
      jackson.readValue(responseText, ContentsApiModel::class.java)
    }
    catch (err: JsonProcessingException) {
      // If the body is not JSON at all, readTree throws in turn, and that exception propagates
      // instead of the one with the attachment.
      val prettyJson = jackson.writerWithDefaultPrettyPrinter().writeValueAsString(jackson.readTree(responseText))
      throw RuntimeExceptionWithAttachments("GET $requestURI", err, Attachment("response.json", prettyJson))
    }
  }

  /**
   * Returns a new stream bound to this session and the untrimmed path on each call.
   */
  override fun fileWriter(path: String): FileWriterOutputStream = FileWriterOutputStreamImpl(httpSession, path)

  @Throws(IOException::class)
  override fun createDirectory(path: String): DirectoryModel {
    val rootNode = jackson.createObjectNode().apply {
      // The body sets only the type, asking the server for a directory at the endpoint's path.
      put("type", "directory")
    }
    val endpoint = "/api/contents/${path.trim('/')}"
    LOG.debug { "Authority ${httpSession.baseURI.authority}, call createDirectory(\"${path}\")." }
    val responseText = httpSession.put(endpoint, jackson.writeValueAsString(rootNode))
    return try {
      jackson.readValue(responseText, DirectoryModel::class.java)
    }
    catch (err: JsonProcessingException) {
      val prettyJson = jackson.writerWithDefaultPrettyPrinter().writeValueAsString(jackson.readTree(responseText))
      throw RuntimeExceptionWithAttachments("PUT $endpoint", err, Attachment("response.json", prettyJson))
    }
  }

  @Throws(IOException::class)
  override fun delete(path: String) {
    LOG.debug { "Authority ${httpSession.baseURI.authority}, call delete(\"${path}\")." }
    // Passes the base endpoint and the trimmed path separately, unlike the other calls, which join
    // them here.
    httpSession.delete("/api/contents", path.trim('/'))
  }

  @Throws(IOException::class)
  override fun rename(oldPath: String, newPath: String): ContentsApiModel {
    val rootNode = jackson.createObjectNode().apply {
      // Renaming is a PATCH on the old path with the new path in the body, and newPath is sent
      // untrimmed.
      put("path", newPath);
    }
    val endpoint = "/api/contents/${oldPath.trim('/')}"
    LOG.debug { "Authority ${httpSession.baseURI.authority}, call rename(oldPath=\"${oldPath}\", newPath=\"${newPath}\")." }
    val responseText = httpSession.patch(endpoint, jackson.writeValueAsString(rootNode))
    return try {
      jackson.readValue(responseText, ContentsApiModel::class.java)
    }
    catch (err: JsonProcessingException) {
      val prettyJson = jackson.writerWithDefaultPrettyPrinter().writeValueAsString(jackson.readTree(responseText))
      throw RuntimeExceptionWithAttachments("PATCH $endpoint", err, Attachment("response.json", prettyJson))
    }
  }
}
