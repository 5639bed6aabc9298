/*
 * Maps each file-contents operation onto a REST call under /api/contents on the session's server.
 * A GET reads a node, a PUT with a {"type":"directory"} body creates a directory, a PATCH with a
 * {"path": newPath} body renames, and the session's delete helper removes a node. Paths are
 * trimmed of leading and trailing slashes before they are appended. Responses are parsed into
 * model types with the shared jackson mapper. When parsing fails, the response is re-read as a
 * tree, pretty-printed and attached to a RuntimeExceptionWithAttachments labelled with the HTTP
 * method and URI; writing is handed to FileWriterOutputStreamImpl.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import org.apache.http.client.fluent.Request
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.delete
import org.jetbrains.plugins.notebooks.jupyter.connections.http.executeAndCheck
import org.jetbrains.plugins.notebooks.jupyter.connections.http.getRequestURI
import org.jetbrains.plugins.notebooks.jupyter.connections.http.patch
import org.jetbrains.plugins.notebooks.jupyter.connections.http.put
import java.io.IOException

class HttpSessionFileContentsApi(private val httpSession: HttpSession) : FileContentsApi {
  @Throws(IOException::class)
  override fun getFileNode(path: String, content: Boolean): ContentsApiModel {
    if (LOG.isDebugEnabled) {
      LOG.debug("Authority ${httpSession.baseURI.authority}, call getFileNode(\"$path\", content=$content).")
    }

    // The content flag becomes the query value "1" or "0", and trimming '/' turns "/a/b/" into
    // "a/b", so it joins the fixed prefix with a single slash.
    val requestURI = httpSession.getRequestURI("/api/contents/${path.trim('/')}",
                                               "content=${if (content) "1" else "0"}")
    // The status 200 is passed to executeAndCheck as the expected response status for this GET.
    val http = httpSession.executeAndCheck(Request.Get(requestURI), 200)

    try {
      return jackson.readValue(http, ContentsApiModel::class.java)
    }
    catch (err: JsonProcessingException) {
      // Only JsonProcessingException is caught here, so I/O failures still propagate as the
      // declared IOException; the response is re-parsed as a generic tree so the attachment shows
      // what did not fit the model.
      val jsonText = jackson.writerWithDefaultPrettyPrinter().writeValueAsString(jackson.readTree(http))

      throw RuntimeExceptionWithAttachments(
        "GET $requestURI",
        err,
        Attachment("response.json", jsonText))
    }
  }

  /**
   * No request is made here; the returned stream does the upload using the same session and the
   * untrimmed path.
   */
  override fun fileWriter(path: String): FileWriterOutputStream = FileWriterOutputStreamImpl(httpSession, path)

  @Throws(IOException::class)
  override fun createDirectory(path: String): DirectoryModel {
    val rootNode = jackson.createObjectNode().apply {
      put("type", "directory")
    }

    // This relative path goes to the put helper as is, rather than through getRequestURI as in
    // getFileNode.
    val requestURI = "/api/contents/${path.trim('/')}"
    if (LOG.isDebugEnabled) {
      LOG.debug("Authority ${httpSession.baseURI.authority}, call createDirectory(\"$path\").")
    }

    val http = httpSession.put(requestURI, jackson.writeValueAsString(rootNode))

    try {
      return jackson.readValue(http, DirectoryModel::class.java)
    }
    catch (err: JsonProcessingException) {
      val jsonText = jackson.writerWithDefaultPrettyPrinter().writeValueAsString(jackson.readTree(http))

      throw RuntimeExceptionWithAttachments(
        "PUT $requestURI",
        err,
        Attachment("response.json", jsonText))
    }
  }

  @Throws(IOException::class)
  override fun delete(path: String) {
    if (LOG.isDebugEnabled) {
      LOG.debug("Authority ${httpSession.baseURI.authority}, call delete(\"$path\").")
    }

    // The base path and the trimmed node path are passed separately, and nothing from the response
    // is returned.
    httpSession.delete("/api/contents", path.trim('/'))
  }

  @Throws(IOException::class)
  override fun rename(oldPath: String, newPath: String): ContentsApiModel {
    val rootNode = jackson.createObjectNode().apply {
      // Only the new path goes in the body, and it is sent untrimmed, while oldPath is trimmed
      // into the URI.
      put("path", newPath)
    }

    val requestURI = "/api/contents/${oldPath.trim('/')}"
    if (LOG.isDebugEnabled) {
      LOG.debug("Authority ${httpSession.baseURI.authority}, call rename(oldPath=\"$oldPath\", newPath=\"$newPath\").")
    }

    val http = httpSession.patch(requestURI, jackson.writeValueAsString(rootNode))

    try {
      return jackson.readValue(http, ContentsApiModel::class.java)
    }
    catch (err: JsonProcessingException) {
      val jsonText = jackson.writerWithDefaultPrettyPrinter().writeValueAsString(jackson.readTree(http))

      throw RuntimeExceptionWithAttachments(
        "PATCH $requestURI",
        err,
        Attachment("response.json", jsonText))
    }
  }

}
