/*
 * Holds a Contents API file or notebook as its name plus raw bytes. Deserialization goes through
 * Builder, whose build() turns the server's format-tagged content into a single ByteArray, so
 * callers never handle the wire encoding. Because the payload is an array, equals, hashCode and
 * toString work on its contents rather than on its reference.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder
import com.intellij.util.Base64
import java.nio.charset.CharacterCodingException
import java.nio.charset.StandardCharsets
import org.jetbrains.plugins.notebooks.jackson

@JsonDeserialize(builder = FileModel.Builder::class)
class FileModel(override val name: String, val content: ByteArray?) : ContentsApiModel() {

  /**
   * Arrays are compared element by element, and two null contents count as equal; hashCode below
   * agrees by using contentHashCode.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as FileModel

    if (name != other.name) return false
    if (content != null) {
      if (other.content == null) return false
      if (!content.contentEquals(other.content)) return false
    }
    else if (other.content != null) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + (content?.contentHashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    // Pretty print
    val contentsStr = content?.let {
      try {
        String(it, StandardCharsets.US_ASCII)
      }
      catch (e: CharacterCodingException) {
        it.contentToString()
      }
    }
    return "FileModel(name='$name', content=$contentsStr)"
  }

  /**
   * Collects the raw JSON fields, where content can be a string or an already parsed JSON value
   * depending on format, and unknown fields are ignored.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  @JsonPOJOBuilder(withPrefix = "set")
  class Builder(var name: String?,
                var format: String?,
                var content: Any?) {

    fun build(): FileModel {
      // An entry without a name fails here with a NullPointerException.
      val name = name!!
      // Example: format "text" with content "hi" yields the bytes 0x68 0x69, and "json"
      // re-serializes the parsed JSON value back into bytes.
      val rawContent = when (format) {
        "base64" -> Base64.decode(content as String)
        "text" -> (content as String).toByteArray(StandardCharsets.UTF_8)
        "json" -> jackson.writeValueAsBytes(content)
        // Without a format, no content is expected, and the model gets null bytes.
        null -> {
          assert(content == null)
          null
        }
        else -> error("Unexpected format of Jupyter Notebook file $name: `$format`")
      }
      return FileModel(name, rawContent)
    }
  }
}
