/*
 * Uploads a file to a Jupyter server as a stream. Every write(b, off, len) becomes one PUT to the
 * Contents API endpoint for path, carrying a rising chunk number. Each batch goes as text when it
 * decodes as UTF-8, and as base64 otherwise. After every PUT, the server's reply is parsed into
 * model. close() only flushes, which creates an empty file when nothing has been written yet.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.util.Base64
import java.nio.ByteBuffer
import java.nio.charset.CharsetDecoder
import java.nio.charset.MalformedInputException
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.put

internal class FileWriterOutputStreamImpl(private val httpSession: HttpSession,
                                          private val path: String) : FileWriterOutputStream() {
  /**
   * The latest FileModel returned by the server; it stays null until the first PUT succeeds, and
   * flush relies on that.
   */
  override var model: FileModel? = null
    private set
  /**
   * "type" is set once here; the other fields are overwritten by each doWrite.
   */
  private val rootNode: ObjectNode = jackson.createObjectNode().apply { put("type", "file") }
  private val decoder: CharsetDecoder = Charsets.UTF_8.newDecoder()
  /**
   * The number sent with the next PUT; it starts at 1.
   */
  private var chunk: Int = 1

  override fun write(b: Int) = error("Should be never called")
  override fun write(b: ByteArray, off: Int, len: Int) {
    val (content, format) =
      // First, try to write it as a simple string
      try {
        // Example: a batch that ends with the first two bytes of a three-byte UTF-8 character is
        // malformed as a whole, so the entire batch is sent as base64.
        decoder.decode(ByteBuffer.wrap(b, off, len)).toString() to "text"
      }
      catch (ignored: MalformedInputException) {
        // Otherwise encode to base64
        Base64.encode(b.sliceArray(off until off + len)) to "base64"
      }

    doWrite(content, format)
  }

  /**
   * Sends an empty text chunk only when no PUT has succeeded yet; after any write, the data is
   * already on the server.
   */
  override fun flush() {
    if (model == null) {
      // Create (touch) the file
      doWrite("", "text")
    }
  }

  override fun close() {
    flush()
  }

  private fun doWrite(content: String, format: String) {
    // Set/override all required fields
    rootNode.put("chunk", chunk)
    rootNode.put("content", content)
    rootNode.put("format", format)

    // Example: path "/dir/a.txt/" gives "/api/contents/dir/a.txt".
    val endpoint = "$CONTENTS/${path.trim('/')}"

    if (LOG.isDebugEnabled)
      LOG.debug("Authority ${httpSession.baseURI.authority}, path \"${path}\", writing chunk $chunk with length ${content.length}, format $format.")

    val s = jackson.writeValueAsString(rootNode)
    val response = httpSession.put(endpoint, s)

    // The counter advances only after the PUT returns, so a failed request keeps the same number,
    // while a reply that cannot be parsed still advances it.
    chunk++

    model = try {
      jackson.readValue(response, FileModel::class.java)
    }
    catch (err: JsonProcessingException) {
      val prettyJson = jackson.writerWithDefaultPrettyPrinter().writeValueAsString(jackson.readTree(response))
      throw RuntimeExceptionWithAttachments("PUT $endpoint", err, Attachment("response.json", prettyJson))
    }
  }
}
