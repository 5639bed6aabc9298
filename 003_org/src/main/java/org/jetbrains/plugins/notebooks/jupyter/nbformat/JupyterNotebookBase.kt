package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.lang.Language

/**
 * An empty stem source is treated the same as having no stem cell, and null is returned.
 */
internal fun JupyterNotebookBase.getStemCell(content: ObjectNode, schema: JupyterNotebookSchema, language: Language): JupyterCell? {
  val stemJson = schema.getStemCell(content) as? ObjectNode ?: return null
  val stemSource = stemJson[schema.cellSourceFieldName]
  if (isStemSourceEmpty(stemSource)) {
    return null
  }
  return JupyterCellBase(this, stemJson, schema, language)
}

private fun isStemSourceEmpty(stemSource: JsonNode): Boolean {
  // Source may be one string or an array of lines; an array of only empty strings still counts as
  // non-empty.
  if (stemSource.isValueNode && stemSource.asText().isEmpty()) return true
  if (stemSource.isArray && (stemSource as ArrayNode).size() == 0) return true
  return false
}
