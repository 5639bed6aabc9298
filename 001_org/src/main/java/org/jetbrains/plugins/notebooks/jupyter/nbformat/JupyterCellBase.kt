/*
 * Wraps one Jupyter cell's JSON object node, reading and writing its fields under names supplied
 * by the schema, so the cell's properties act as a live view of that node. Most setters first
 * compare the new value with what the node holds, and they mutate only through
 * runWithNotification. That method then sends a NotebookChanged event to the owning notebook
 * unless notifications are switched off. Source text is stored as an array of line strings, and
 * for some cell types extra lines are added on read and trimmed on write. The nested builder
 * collects properties and metadata, then fills a fresh node through the cell's own setters with
 * notifications suppressed.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.BooleanNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.lang.Language
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.getMarkdownLanguage
import org.jetbrains.plugins.notebooks.jupyter.editor.addExtraLines
import org.jetbrains.plugins.notebooks.jupyter.editor.shouldHaveExtraLines
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

class JupyterCellBase(private val jupyterNotebook: JupyterNotebookBase,
                      private val json: ObjectNode,
                      private val schema: JupyterNotebookSchema,
                      private val notebookLanguage: Language?
) : JupyterMetadataAwareBase(), JupyterCell {

  /**
   * When false, changes are still written to the node but no event is sent; build() uses this to
   * apply several properties silently.
   */
  private var notifyOnChange = true

  override val language: Language?
    get() =
      when (cellType) {
        JupyterCellType.MARKDOWN -> getMarkdownLanguage()
        JupyterCellType.CODE -> notebookLanguage
        else -> null
      }

  override var cellType: JupyterCellType
    get() = try {
      // Stored lower-case text is upper-cased to match the enum constant, e.g. "markdown" becomes
      // MARKDOWN; a missing field or an unknown name falls into the catch and yields UNDEFINED.
      JupyterCellType.valueOf(json[schema.cellTypeFieldName].asText().toUpperCase())
    }
    catch (e: Exception) {
      JupyterCellType.UNDEFINED
    }
    set(value) {
      if (value != cellType) runWithNotification {
        val cellTypeFieldName = schema.cellTypeFieldName
        json.put(cellTypeFieldName, value.name.toLowerCase())
        // Code cells get a null execution count and an empty outputs array, while every other type
        // has both fields removed.
        when (value) {
          JupyterCellType.CODE -> {
            json.putNull(schema.cellExecutionCountFieldName)
            json.putArray(schema.cellOutputsFieldName)
          }
          else -> {
            json.remove(schema.cellExecutionCountFieldName)
            json.remove(schema.cellOutputsFieldName)
          }
        }
      }
    }

  override var executionCount: Int?
    get() = json[schema.cellExecutionCountFieldName]?.asInt()
    set(value) {
      val oldValue = json[schema.cellExecutionCountFieldName]
      // The node is written and an event sent only when a null is replaced by a number, or when a
      // value node's integer differs from the new value.
      if ((oldValue.isNull && value != null) || (oldValue.isValueNode && oldValue.asInt() != value))
        runWithNotification {
          json.put(schema.cellExecutionCountFieldName, value)
        }
    }

  override var isExecuting: Boolean
    get() = getMetadata(schema.cellIsExecutingMetadataFieldName)?.asBoolean() ?: false
    set(value) {
      // The flag is stored in metadata only while true; false removes the key, and the getter's
      // default of false covers that case.
      if (value) setMetadata(schema.cellIsExecutingMetadataFieldName, BooleanNode.valueOf(value))
      else removeMetadata(schema.cellIsExecutingMetadataFieldName)
    }

  override var collapsed: Boolean
    get() = json[schema.cellMetadataFieldName][schema.cellCollapsedFieldName].asBoolean()
    set(value) {
      // A missing metadata object or key compares unequal to the new value, so the first write
      // always happens and creates the metadata object if needed.
      if (json[schema.cellMetadataFieldName]?.get(schema.cellCollapsedFieldName)?.asBoolean() != value) {
        runWithNotification {
          if (!json.has(schema.cellMetadataFieldName)) {
            json.putObject(schema.cellMetadataFieldName)
          }
          (json[schema.cellMetadataFieldName] as ObjectNode).put(schema.cellCollapsedFieldName, value)
        }
      }
    }

  override var source: CharSequence
    get() {
      val source = json[schema.cellSourceFieldName]
      return retrieveSource(source)
    }
    set(value) {
      // Builds the same shape as the stored array to compare against, keeping line separators and
      // dropping empty pieces, e.g. "a\nb" becomes ["a\n","b"].
      val sourceArray = jackson.createArrayNode().also { sourceArray -> StringUtil.splitByLinesKeepSeparators(value.toString()).filterNot(String::isEmpty).forEach { sourceArray.add(it) } }
      if (sourceArray != json[schema.cellSourceFieldName])
        runWithNotification {
          val adaptedSource = adaptSource(value)
          json.set<JsonNode>(schema.cellSourceFieldName, adaptedSource)
        }
    }

  private fun retrieveSource(source: JsonNode): String {
    // Source may be one string or an array of line fragments; fragments are joined with no
    // separator because each keeps its own newline.
    val unifiedSource =
      if (source.isArray)
        (source as ArrayNode).joinToString("") { it.asText() }
      else
        source.asText()
    // For cell types flagged by shouldHaveExtraLines, the text goes through addExtraLines on read;
    // adaptSource applies trimSource to the same types on write.
    return if (shouldHaveExtraLines(cellType)) {
      addExtraLines(unifiedSource)

    }
    else {
      unifiedSource
    }
  }

  private fun  adaptSource(source: CharSequence): ArrayNode {
    val cleanedSource = if (shouldHaveExtraLines(cellType)) {
      trimSource(source)
    }
    else {
      source.toString()
    }
    // Joining the resulting array reproduces cleanedSource, since separators are kept and only
    // empty pieces are dropped.
    val sourceList = StringUtil.splitByLinesKeepSeparators(cleanedSource)
    return jackson.createArrayNode().also { array -> sourceList.filterNot(String::isEmpty).forEach { array.add(it) }}
  }

  // Drops leading and trailing newlines that fall within the configured line span
  private fun trimSource(source: CharSequence): String {
    val linesToTrim = JupyterSettings.getInstance().sourceCodeLineSpan
    // Indices refer to the original sequence, e.g. a span of 2 and "\n\n\nx\n" (length 5) drops
    // indices 0 and 1, then the reverse pass drops index 4 because 4 >= 5-2, giving "\nx".
    val forwardTrim = source
      .withIndex().dropWhile { it.value == '\n' && it.index < linesToTrim }
    val reverseTrim = forwardTrim
      .dropLastWhile { it.value == '\n' && it.index >= source.length - linesToTrim }
    return reverseTrim
      .map { it.value }
      .joinToString("")
  }

  /**
   * A missing field yields null; otherwise the stored node is cast to ArrayNode and wrapped.
   */
  override fun getOutputs(): JupyterOutputs? = json[schema.cellOutputsFieldName]?.let { JupyterOutputsBase(it as ArrayNode) }

  /**
   * Always replaces the outputs field with a new array and notifies, with no comparison; a null
   * value or null outputs list stores an empty array.
   */
  override fun setOutputs(value: JupyterOutputs?) = runWithNotification {
    json.set<JsonNode>(schema.cellOutputsFieldName, jackson.createArrayNode().also { outputsNode -> value?.outputs?.forEach { outputsNode.add(it.json) } })
  }

  override val content: ObjectNode
    get() = json

  override fun asJson(): CharSequence {
    return jackson.writeValueAsString(json)
  }

  override fun setMetadata(key: String, value: JsonNode) {
    // Equal values are skipped so no event is sent; otherwise the base class stores the value
    // inside the notification wrapper.
    if (getMetadata(key) != value) {
      runWithNotification {
        super.setMetadata(key, value)
      }
    }
  }

  /**
   * The mutation runs first so listeners observe the updated node.
   */
  private fun runWithNotification(runnable: () -> Unit) {
    runnable()
    if (notifyOnChange)
      jupyterNotebook.notifyListeners(NotebookChanged(jupyterNotebook))
  }

  class JupyterCellBuilderBase(val notebook: JupyterNotebookBase,
                               override var cellType: JupyterCellType = JupyterCellType.RAW,
                               override var language: Language? = null,
                               override var executionCount: Int? = null,
                               override var collapsed: Boolean = false,
                               override var source: CharSequence = "",
                               private val notebookLanguage: Language? = null,
                               private val schema: JupyterNotebookSchema
  ) : JupyterMetadataAwareBase(), JupyterCellBuilder {

    override val content = jackson.createObjectNode()

    override fun isCompatible(notebookSchema: JupyterNotebookSchema) = true

    /**
     * The builder's own content node is not used; a new empty node is filled through the cell's
     * setters.
     */
    override fun build(): JupyterCell =
      jackson.createObjectNode()
        .let { JupyterCellBase(notebook, it, schema, notebookLanguage) }
        .also {
          // Notifications are off while values are applied; cellType is set first so code-cell
          // fields exist and source handling sees the final type.
          it.notifyOnChange = false
          it.cellType = cellType
          it.source = source
          it.collapsed = collapsed

          // Copies each builder metadata key whose value is non-null into the cell.
          keys.forEach { k ->
            getMetadata(k)?.let { md ->
              it.setMetadata(k, md)
            }
          }
          it.notifyOnChange = true
        }
  }
}
