/*
 * Parses kernel specs from two JSON shapes: notebook metadata, whose field names come from the
 * notebook schema, and a server entry with a top-level name and a nested "spec" object. Either
 * parser returns null for null input or when the name, language or display name is missing.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

data class JupyterKernelSpecBase(
  override val displayName: String,
  override val language: String,
  override val name: String,
  @Transient
  override val argv: List<String>? = null,
  @Transient
  override val metadata: ObjectNode? = null
  )
  : JupyterKernelSpec {

  companion object {
    fun fromJson(json: JsonNode?, notebookSchema: JupyterNotebookSchema): JupyterKernelSpec? {
      if (json == null) return null
      val displayName = json[notebookSchema.kernelSpecDisplayNameFieldName]?.asText() ?: return null
      val language = json[notebookSchema.kernelSpecLanguageFieldName]?.asText() ?: return null
      val name = json[notebookSchema.kernelSpecNameFieldName]?.asText() ?: return null
      // Metadata is kept only when it is a JSON object; any other value becomes null.
      val metadata = json[notebookSchema.metadataFieldName] as? ObjectNode
      return JupyterKernelSpecBase(displayName, language, name, metadata = metadata)
    }

    fun fromServerJson(json: JsonNode?): JupyterKernelSpec? {
      if (json == null) return null
      val name = json["name"]?.asText() ?: return null
      val spec = json["spec"] ?: return null
      val displayName = spec["display_name"]?.asText() ?: return null
      val language = spec["language"]?.asText() ?: return null
      // Non-text argv entries are dropped, so ["python", 3] yields ["python"]; a missing argv
      // stays null rather than empty.
      val argv = spec["argv"]?.asSequence()?.filter { it.isTextual }?.map { it.asText() }?.toList()
      val metadata = spec["metadata"] as? ObjectNode
      return JupyterKernelSpecBase(displayName, language, name, argv = argv, metadata = metadata)
    }
  }
}
