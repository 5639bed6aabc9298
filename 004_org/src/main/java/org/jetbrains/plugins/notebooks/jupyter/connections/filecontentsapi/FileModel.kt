/*
 * Holds a named file from the Jupyter contents API, with its content as raw bytes or null when the
 * response carried none. Jackson builds it through the nested Builder, which fills name, format
 * and content through setters, ignores any other fields and converts the content to bytes
 * according to its format. Equality, hashing and printing use the array's contents rather than its
 * identity.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder
import com.intellij.util.Base64
import java.nio.charset.CharacterCodingException
import org.jetbrains.plugins.notebooks.jackson

/**
 * File model represented in Jupyter contents API.
 */
@JsonDeserialize(builder = FileModel.Builder::class)
class FileModel(
  override val name: String,
  val content: ByteArray?
) : ContentsApiModel() {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    other as FileModel

    if (name != other.name) return false
    // Arrays compare by reference with !=, so contents are compared element by element, and two
    // null contents count as equal.
    if (content != null) {
      if (other.content == null) return false
      if (!content.contentEquals(other.content)) return false
    } else if (other.content != null) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + (content?.contentHashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    val contentsStr = content?.let {
      try {
        String(content, Charsets.US_ASCII)
      }
      catch (e: CharacterCodingException) {
        content.contentToString()
      }
    }
    return "FileModel(name='$name', content=$contentsStr)"
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  @JsonPOJOBuilder(withPrefix = "set")
  class Builder(
    var name: String?,
    var format: String?,
    var content: Any?
  ) {

    /**
     * A missing name makes !! throw. Text is encoded with Kotlin's default UTF-8, and base64 is
     * decoded to raw bytes. JSON content, already parsed by Jackson, is written back out as JSON
     * bytes. A missing format expects no content, and any other format fails with error.
     */
    fun build(): FileModel = FileModel(
      name!!,
      when (format) {
        "text" -> (content as String).toByteArray()
        "base64" -> Base64.decode(content as String)
        "json" -> content.let(jackson::writeValueAsBytes)
        null -> {
          assert(content == null)
          null
        }
        else -> error("Unexpected format of Jupyter Notebook file $name: `$format`")
      }
    )
  }
}
