/*
 * Holds a kernel's display name, language, name and optional launch arguments, parsed from two
 * JSON shapes: notebook metadata, whose field names come from the given schema, and a server
 * response with a nested spec object. Either parser returns null when the input or any of the
 * three required strings is absent.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode

data class JupyterKernelSpecBase(
  override val displayName: String,
  override val language: String,
  override val name: String,
  @Transient override val argv: List<String>? = null
) : JupyterKernelSpec {
  companion object {
    fun fromJson(json: JsonNode?, notebookSchema: JupyterNotebookSchema): JupyterKernelSpec? {
      if (json == null) return null
      val displayName = json.get(notebookSchema.kernelSpecDisplayNameFieldName)?.asText() ?: return null
      val language = json.get(notebookSchema.kernelSpecLanguageFieldName)?.asText() ?: return null
      val name = json.get(notebookSchema.kernelSpecNameFieldName)?.asText() ?: return null
      return JupyterKernelSpecBase(displayName, language, name)
    }

    fun fromServerJson(json: JsonNode?): JupyterKernelSpec? {
      if (json == null) return null
      val name = json.get("name")?.asText() ?: return null
      val spec = json.get("spec") ?: return null
      val displayName = spec.get("display_name")?.asText() ?: return null
      val language = spec.get("language")?.asText() ?: return null
      // Non-text argv entries are dropped; a missing argv leaves the list null.
      val argv = spec.get("argv")?.asSequence()
        ?.filter { it.isTextual }
        ?.map { it.asText() }
        ?.toList()
      return JupyterKernelSpecBase(displayName, language, name, argv)
    }
  }
}
