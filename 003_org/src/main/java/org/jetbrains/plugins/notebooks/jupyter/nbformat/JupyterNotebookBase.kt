/*
 * Loads a notebook from a reader into a Jackson tree that stays the single source of data: cells,
 * stem cell, kernel spec and language are recomputed from that tree on every access. Mutations
 * edit the tree in place and then notify registered listeners, directly on the EDT or through
 * invokeLater elsewhere. createJupyterNotebook runs the loading converters and forces every cell
 * to be built, returning null on parse or notebook errors. writeJson saves a deep copy after the
 * saving converters, through a pretty printer cached per line separator.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.PrettyPrinter
import com.fasterxml.jackson.core.util.DefaultIndenter
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.lang.Language
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.Strings
import com.intellij.util.LineSeparator
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.python.PythonLanguage
import java.io.Reader
import java.io.Writer
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

class JupyterNotebookBase private constructor(reader: Reader) : JupyterMetadataAwareBase(), JupyterNotebook {
  /**
   * The root of the read JSON must be an object for this cast to succeed.
   */
  override val json: ObjectNode = jackson.readTree(reader) as ObjectNode
  private val listeners = mutableListOf<JupyterChangeListener>()

  /**
   * Declared after json on purpose, since Kotlin initializes properties in order and the schema is
   * derived from the loaded tree.
   */
  override val schema: JupyterNotebookSchema = JupyterNotebookSchemaFactory.createSchema(json)

  override val stemCell: JupyterCell?
    get() = getStemCell(json, schema, getLanguage())

  override var kernelSpec: JupyterKernelSpec?
    get() = JupyterKernelSpecBase.fromJson(json[schema.metadataFieldName]?.get(schema.kernelSpecFieldName), schema)
    set(value) {
      // Without a metadata object nothing is written, yet listeners are still notified below.
      val metadataField = json.get(schema.metadataFieldName) as? ObjectNode
      val handled = if (value != null && metadataField != null) {
        // Replaces any existing kernelspec object with one holding only name, language and display
        // name; argv and metadata of the value are not written.
        with(metadataField.putObject(schema.kernelSpecFieldName)) {
          if (this != null) {
            put(schema.kernelSpecNameFieldName, value.name)
            put(schema.kernelSpecLanguageFieldName, value.language)
            put(schema.kernelSpecDisplayNameFieldName, value.displayName)
            true
          }
          else false
        }
      }
      else false
      // Reached when value is null, so clearing the kernel spec removes the field.
      if (handled==false && metadataField != null) metadataField.remove(schema.kernelSpecFieldName)
      notifyListeners(NotebookChanged(this))
    }

  override fun getCellBuilder(): JupyterCellBuilder = JupyterCellBase.JupyterCellBuilderBase(this, schema = schema)

  override fun getOutputsBuilder(): JupyterOutputsBuilder = JupyterOutputsBuilderBase()

  override fun getLanguage(): Language {
    // Resolution order: schema language starting with "python", then language_info extension or
    // name, kernelspec name, mimetype, and finally plain text. Any result of a Python kind becomes
    // JupyterPyDialect.
    val languageField = schema.getLanguage(json)
    languageField?.let {
      if (languageField.startsWith("python")) return JupyterPyDialect
    }
    val languageFromLanguageInfo = getLanguageFromLanguageInfo() ?: getLanguageFromKernelspec() ?: getLanguageFromMimetype()
    ?: PlainTextLanguage.INSTANCE
    return if (languageFromLanguageInfo.isKindOf(PythonLanguage.INSTANCE)) {
      JupyterPyDialect
    }
    else languageFromLanguageInfo
  }

  private fun getLanguageFromLanguageInfo(): Language? {
    val languageInfo = this.json["metadata"]?.get("language_info") ?: return null
    // ".py" is trimmed to "py" and mapped through its file type. A present extension returns here
    // even when it maps to no language, so the name below is not consulted.
    languageInfo["file_extension"]?.asText()?.trimStart('.')?.let { extension ->
      return FileTypeRegistry.getInstance().getFileTypeByExtension(extension).let { it as? LanguageFileType }?.language
    }

    // An empty name is skipped; "python" is capitalized to "Python" before the language ID lookup.
    languageInfo["name"]?.asText()?.takeIf { it.isNotEmpty() }?.let { languageName ->
      return Language.findLanguageByID(Strings.capitalize(languageName))
    }
    return null
  }

  private fun getLanguageFromKernelspec(): Language? {
    // Names such as "python3" map to the dialect; other kernel names are looked up verbatim as
    // language IDs.
    val kernelName = this.json["metadata"]?.get("kernelspec")?.get("name")?.asText() ?: return null
    if (kernelName.startsWith("python")) return JupyterPyDialect
    return Language.findLanguageByID(kernelName)
  }

  private fun getLanguageFromMimetype(): Language? {
    val mimetype = this.json["metadata"]?.get("language_info")?.get("mimetype")?.asText()
    return if (mimetype == "text/x-python") JupyterPyDialect
    else null
  }

  override fun setStemCell(builder: JupyterCellBuilder) {
    checkCellBuilder(builder)
    val stemCell = builder.build()

    // An empty source removes the stem cell instead of storing it. The text round-trip stores a
    // newly parsed tree, and both branches notify through the metadata overrides.
    if (stemCell.source.isNotEmpty()) {
      getOrCreateMetadata().set<JsonNode>("stem_cell", jackson.readTree(stemCell.asJson().toString()))
    }
    else {
      removeStemCell()
    }
  }

  override fun removeStemCell() {
    removeMetadata("stem_cell")
  }

  override fun addCell(builder: JupyterCellBuilder, index: Int) {
    checkCellBuilder(builder)
    val cellsArray = cellsNode
    // Indexes above size + 1 are logged and dropped without any event.
    if (index > cellsArray.size() + 1) {
      LOG.warn("Trying to add cell to index $index outside of cells range ${cellsArray.size()}")
      return
    }
    val cell = builder.build()
    val cellJson = jackson.readTree(cell.asJson().toString())
    cellsArray.insert(index, cellJson)

    // NotebookChanged is sent first. Off the EDT, CellAdded is then rejected by notifyListeners,
    // because only NotebookChanged may be delivered later.
    notifyListeners(NotebookChanged(this))
    notifyListeners(CellAdded(this, cell, index))
  }

  override fun removeCell(index: Int) {
    val cellsElement = cellsNode
    // Out-of-range indexes are logged and ignored without any event; the same EDT rule applies to
    // CellRemoved.
    if (index >= cellsElement.size()) {
      LOG.warn("Trying to remove cell from index $index outside of cells range ${cellsElement.size()}")
      return
    }
    cellsElement.remove(index)

    notifyListeners(NotebookChanged(this))
    notifyListeners(CellRemoved(this, index))
  }

  private fun checkCellBuilder(builder: JupyterCellBuilder) {
    if (!builder.isCompatible(schema)) {
      throw JupyterNotebookException("Version of notebook cell builder $builder is incompatible with notebook version $schema")
    }
  }

  /**
   * Throws JupyterNotebookException when the cells field is missing or not an array; checkNotebook
   * relies on this so loading can return null.
   */
  private val cellsNode: ArrayNode
    get() {
      val cellsElement = json[schema.cellFieldName]
      if (cellsElement == null || !cellsElement.isArray) {
        throw JupyterNotebookException("Can't find proper cells element: $cellsElement")
      }
      return cellsElement as ArrayNode
    }

  /**
   * Every access builds fresh wrappers over the live cell nodes and calls getLanguage once per
   * cell.
   */
  override val cells: List<JupyterCell>
    get() = cellsNode.map { createCell(it as ObjectNode) }.toList()

  private fun createCell(content: ObjectNode): JupyterCellBase {
    return JupyterCellBase(this, content, schema, getLanguage())
  }

  override fun setMetadata(key: String, value: JsonNode) {
    super.setMetadata(key, value)
    notifyListeners(NotebookChanged(this))
  }

  override fun removeMetadata(key: String) {
    super.removeMetadata(key)
    notifyListeners(NotebookChanged(this))
  }

  override val content: ObjectNode
    get() = json

  /**
   * Each cell becomes its marker line followed by its escaped source, and cells are joined with
   * "\n".
   */
  override fun asSource(): CharSequence =
    StringBuilder().apply {
      this@JupyterNotebookBase.cells
        .asSequence()
        .flatMap { cell -> sequenceOf(getCellMarkerSource(cell).toString() + commentHeaders(cell.source)) }
        .joinTo(this, separator = "\n")
    }

  /**
   * Example: source "#%% a\nb\n#%% c" first becomes "##%% a\nb\n#%% c". Splitting on "\n#%%" gives
   * ["##%% a\nb", " c"], which joins back as "##%% a\nb\n##%% c".
   */
  private fun commentHeaders(source: CharSequence): String =
    source.toString().let { sourceStr ->
      val header = "#%%"
      // Note that the first marker doesn't have #
      val withCommentedFirstHeader: String = if (sourceStr.startsWith(header)) "#$sourceStr" else sourceStr
      withCommentedFirstHeader.split("\n$header").joinToString(separator = "\n#$header")
    }

  private fun getCellMarkerSource(cell: JupyterCell): CharSequence {
    // A metadata name takes priority when it starts with "#%%", so a name of "#%% setup" yields
    // "#%% setup\n".
    return getMarkerNameFromCellMetadata(cell) ?: when (cell.cellType) {
      JupyterCellType.RAW -> "#%% raw\n"
      JupyterCellType.MARKDOWN -> "#%% md\n"
      else -> "#%%\n"
    }
  }

  private fun getMarkerNameFromCellMetadata(cell: JupyterCell): String? {
    val name = cell.getMetadata("name")?.asText() ?: return null
    if (!name.startsWith("#%%"))
      return null

    return if (!name.endsWith('\n'))
      name + "\n"
    else
      name
  }

  override fun writeJson(writer: Writer, lineSeparator: String?) {
    // The deep copy lets saving converters alter only what is written, leaving the live tree
    // untouched.
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    val jsonDeepCopy = this.json.deepCopy()
    JupyterNotebookConverter.convertBeforeSave(this, jsonDeepCopy)
    jackson.writer(JupyterPrettyPrinter.getPrettyPrinter(lineSeparator)).writeValue(writer, jsonDeepCopy)
  }

  override fun removeJupyterChangeListener(jupyterChangeListener: JupyterChangeListener) {
    listeners.remove(jupyterChangeListener)
  }

  override fun getJupyterChangeListeners(): List<JupyterChangeListener> {
    // Returns a snapshot, so later additions or removals don't change the returned list.
    return listeners.toList()
  }

  override fun removeAllJupyterChangeListeners() {
    listeners.clear()
  }

  override fun addJupyterChangeListener(jupyterChangeListener: JupyterChangeListener) {
    listeners.add(jupyterChangeListener)
  }

  internal fun notifyListeners(jupyterEvent: JupyterEvent) {
    // On the EDT, listeners run synchronously in registration order. Elsewhere, each listener gets
    // its own invokeLater call, and rejected events are logged and dropped.
    val isEDT = ApplicationManager.getApplication().isDispatchThread
    // Off the EDT only events that may be delivered later are accepted
    if (!isEDT && !mayProcessLater(jupyterEvent)) {
      LOG.error("Cannot handle $jupyterEvent")
      return
    }

    // Captures the scheduling stack, which is attached as suppressed to any listener failure so
    // the log shows where the event came from.
    val causedBy = Throwable("The event was scheduled there")
    for (listener in listeners) {
      if (isEDT) {
        notifyListener(listener, jupyterEvent, causedBy)
      }
      else {
        ApplicationManager.getApplication().invokeLater {
          notifyListener(listener, jupyterEvent, causedBy)
        }
      }
    }
  }

  private fun mayProcessLater(event: JupyterEvent) =
    event is NotebookChanged

  private fun notifyListener(listener: JupyterChangeListener, jupyterEvent: JupyterEvent, causedBy: Throwable) {
    // Catching here keeps one failing listener from stopping delivery to the rest.
    try {
      listener.onEvent(jupyterEvent)
    }
    catch (err: Throwable) {
      err.addSuppressed(causedBy)
      LOG.error("Failed to handle $jupyterEvent", err)
    }
  }

  /**
   * Writes ": " between names and values, and indents objects and arrays with one space per level
   * using the given line separator.
   */
  class JupyterPrettyPrinter private constructor(private val indenter: DefaultIndenter) : DefaultPrettyPrinter() {
    private constructor(lineSeparator: String) : this(DefaultIndenter(" ", lineSeparator))

    override fun createInstance(): DefaultPrettyPrinter {
      // Jackson asks for a new instance per write, so nesting state isn't shared. Only these
      // instances get the custom indenter, while the cached template keeps the defaults.
      val printer = JupyterPrettyPrinter(indenter)
      printer.indentArraysWith(printer.indenter)
      printer.indentObjectsWith(printer.indenter)
      return printer
    }

    companion object {
      /**
       * A null separator uses the LF default. Other separators are cached in a soft-value map, so
       * an entry may be recreated after garbage collection.
       */
      fun getPrettyPrinter(lineSeparator: String? = LineSeparator.LF.separatorString): PrettyPrinter =
        lineSeparator?.let { printersCache.getOrPut(it) { JupyterPrettyPrinter(it) } } ?: defaultPrinter

      private val printersCache: MutableMap<String, JupyterPrettyPrinter> = ContainerUtil.createSoftValueMap()
      private val defaultPrinter = JupyterPrettyPrinter(LineSeparator.LF.separatorString)
    }


    override fun writeObjectFieldValueSeparator(g: JsonGenerator) {
      g.writeRaw(": ")
    }

    override fun writeEndObject(g: JsonGenerator?, nrOfEntries: Int) {
      // Empty objects print as "{}" because indentation is skipped when there are no entries.
      if (!_objectIndenter.isInline) {
        --_nesting
      }
      if (nrOfEntries > 0) {
        _objectIndenter.writeIndentation(g, _nesting)
      }
      g!!.writeRaw('}')
      // The top-level object may be followed by a line ending, depending on the registry setting
      if (_nesting == 0 && Registry.get("jupyter.ipynb.eol.file.ending").asBoolean()) {
        g.writeRaw(indenter.eol)
      }
    }

    /**
     * Mirrors writeEndObject but never writes a trailing line ending.
     */
    override fun writeEndArray(g: JsonGenerator, nrOfValues: Int) {
      if (!_arrayIndenter.isInline) {
        --_nesting
      }
      if (nrOfValues > 0) {
        _arrayIndenter.writeIndentation(g, _nesting)
      }
      g.writeRaw(']')
    }
  }

  companion object {
    fun createJupyterNotebook(reader: Reader): JupyterNotebookBase? =
      try {
        // Converters run before the cell check, so the check sees converted JSON. Only parse and
        // notebook exceptions become null; other exceptions propagate.
        JupyterNotebookBase(reader).also {
          JupyterNotebookConverter.convertAfterLoading(it)
          it.checkNotebook()
        }
        // Cells are only created on access, so create them here to surface errors early
        // Return null if json contains inconsistent data
      }
      catch (jsonException: JsonParseException) {
        null
      }
      catch (notebookException: JupyterNotebookException) {
        null
      }

    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  /**
   * Reading cells validates the cells array and constructs every cell, so any failure surfaces
   * here.
   */
  fun checkNotebook() {
    cells
  }
}

internal fun JupyterNotebookBase.getStemCell(content: ObjectNode, schema: JupyterNotebookSchema, language: Language): JupyterCell? {
  // Returns null when the schema finds no stem-cell object or its source is empty.
  val stemJson = schema.getStemCell(content) as? ObjectNode ?: return null
  val stemSource = stemJson[schema.cellSourceFieldName]
  if (isStemSourceEmpty(stemSource)) {
    return null
  }
  return JupyterCellBase(this, stemJson, schema, language)
}

/**
 * "" and [] count as empty, but [""] does not, since that array has one element.
 */
private fun isStemSourceEmpty(stemSource: JsonNode): Boolean {
  if (stemSource.isValueNode && stemSource.asText().isEmpty()) return true
  if (stemSource.isArray && (stemSource as ArrayNode).size() == 0) return true
  return false
}
