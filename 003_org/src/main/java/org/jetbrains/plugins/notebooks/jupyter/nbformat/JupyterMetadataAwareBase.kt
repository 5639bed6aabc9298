/*
 * Gives metadata access over a JSON object that subclasses supply through content, working on its
 * "metadata" child. Reads return null or an empty set when that child is absent or not an object,
 * while writes create it on demand.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

abstract class JupyterMetadataAwareBase : JupyterMetadataAware<JsonNode> {
  protected abstract val content: ObjectNode

  fun getOrCreateMetadata(): ObjectNode = metadata ?: createMetadata()

  open val metadata: ObjectNode?
    get() = content["metadata"] as? ObjectNode

  open fun createMetadata(): ObjectNode {
    // A "metadata" value that exists but is not an object is overwritten by an empty object,
    // losing its contents.
    if (!content.has("metadata") || content["metadata"] !is ObjectNode) {
      content.putObject("metadata")
    }
    return content["metadata"] as ObjectNode
  }

  override val keys: Set<String>
    get() = metadata?.fieldNames()?.asSequence()?.toSet() ?: setOf()

  override fun getMetadata(key: String): JsonNode? {
    return metadata?.get(key)
  }

  /**
   * Removal is followed by cleanup, so deleting the last key inside "pycharm" also drops the
   * emptied section.
   */
  override fun removeMetadata(key: String) {
    metadata?.remove(key)
    cleanup()
  }

  // Drops the "pycharm" metadata section once it has become empty.
  private fun cleanup() {
    content["metadata"]?.get("pycharm")?.let {
      if (it.isEmpty) {
        (content["metadata"] as ObjectNode).remove("pycharm")
      }
    }
  }

  override fun setMetadata(key: String, value: JsonNode) {
    getOrCreateMetadata().set<JsonNode>(key, value)
  }
}
