/*
 * Edits one TMS connection's element filters: an include-filter choice in a combo box and a table
 * of enabled, key and value conditions. reset pulls the stored filters for the connection from
 * TmsViewSettingsStore into both models, then walks the connection's in-memory index to fill
 * autocompleteKeyValues. apply writes both models back as one TmsConnectionFilters. The key and
 * value columns build autocomplete editors from that map, so the values offered for a row depend
 * on the key the row already holds.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.openapi.components.service
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.TableUtil
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.layout.CCFlags
import com.intellij.ui.layout.PropertyBinding
import com.intellij.ui.layout.panel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.AbstractTableCellEditor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.table.TableModelEditor
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.tests.specification.traverseSuites
import java.util.Collections
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.TableCellEditor
import com.intellij.ui.table.JBTable

class TmsElementsFilterConfigurable(
  private val project: Project,
  private val tmsConnectionId: TmsConnectionId,
) : Configurable, Configurable.NoScroll {

  companion object {
    /**
     * These are skipped both as metadata keys and as tag names when collecting suggestions.
     */
    private val AUTOCOMPLETE_KEYS_EXCLUSIONS = sortedSetOf("testrail_case_id", "testrail_run_id", "testrail_suite_id", "url")
  }

  /**
   * Column order matters: index 0 must stay the enabled column, because the checkbox setup below
   * targets column 0.
   */
  private val tableModel = ListTableModel<TmsElementFilterCondition>(
    FilterConditionEnabledColumn(),
    FilterConditionKeyColumn(),
    FilterConditionValueColumn()
  )
  private val includeFilterModel = EnumComboBoxModel(IncludeFilterValue::class.java)
  private val tableView = TableView(tableModel).apply {
    TableUtil.setupCheckboxColumn(this, 0)
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
  }
  private val decorator = ToolbarDecorator.createDecorator(tableView).apply {
    setMinimumSize(JBUI.size(400, 100))
    // A new default condition is appended and then selected; selectLastRow first commits any edit
    // in progress.
    setAddAction {
      tableModel.addRow(TmsElementFilterCondition())
      tableView.selectLastRow()
    }
    // With single selection, firstOrNull is the only selected row; when nothing is selected
    // nothing is removed.
    setRemoveAction {
      tableView.selectedRows.firstOrNull()?.let {
        tableModel.removeRow(it)
      }
    }
  }

  /**
   * Maps each metadata key or tag name to the values seen for it; tags map to an empty set, so
   * they are suggested as keys but offer no values.
   */
  var autocompleteKeyValues: MutableMap<String, Set<String>> = mutableMapOf()

  override fun reset() {
    // With stored filters, their conditions are appended to the table and their include filter
    // selected; without them only the default include filter is selected.
    service<TmsViewSettingsStore>().getFilters(tmsConnectionId.connectionId)?.let { filtersSettings ->
      filtersSettings.tagMetadataFilters.forEach { tableModel.addRow(it) }
      includeFilterModel.selectedItem = filtersSettings.includeFilter
    } ?: run {
      includeFilterModel.selectedItem = IncludeFilterValue.defaultValue
    }
    // Editors are created on demand when a cell is edited, so they read the map after this has
    // filled it.
    fetchAutocompleteKeyValues()
  }

  override fun createComponent(): JComponent {
    return panel {
      row {
        label(TmsBundle.message("filter.dialog.include.text"))
        // The binding's getter returns null and its setter does nothing, so the selection lives
        // only in includeFilterModel, which apply reads.
        comboBox(includeFilterModel, PropertyBinding({ null }, {}), SimpleListCellRenderer.create("") { it?.description })
          .constraints(CCFlags.grow)
      }
      titledRow(TmsBundle.message("filter.dialog.tag.metadata.title")) {
        row {
          decorator.createPanel()(CCFlags.grow)
        }
      }
    }
  }

  /**
   * Always true, so apply stays enabled whether or not anything was edited.
   */
  override fun isModified(): Boolean {
    return true
  }

  override fun apply() {
    // The cast relies on reset having put an IncludeFilterValue into the combo model.
    service<TmsViewSettingsStore>().updateFilters(tmsConnectionId.connectionId, TmsConnectionFilters(includeFilterModel.selectedItem as IncludeFilterValue, tableModel.items))
  }

  override fun getDisplayName(): String = TmsBundle.message("filter.dialog.header.text")

  private inner class FilterConditionKeyColumn : TableModelEditor.EditableColumnInfo<TmsElementFilterCondition, String>(
    TmsBundle.message("filter.dialog.tag.name.column.name")
  ) {
    override fun valueOf(item: TmsElementFilterCondition?): String? = item?.key

    override fun setValue(item: TmsElementFilterCondition?, value: String?) {
      // A null edit is stored as an empty string.
      item?.key = value ?: ""
    }

    override fun getEditor(item: TmsElementFilterCondition?): TableCellEditor {
      // Suggests every collected key, tag names included.
      return createAutoCompleteEditor(item?.key, autocompleteKeyValues.keys.toList())
    }
  }

  private inner class FilterConditionValueColumn : TableModelEditor.EditableColumnInfo<TmsElementFilterCondition, String>(
    TmsBundle.message("filter.dialog.tag.value.column.name")
  ) {
    override fun valueOf(item: TmsElementFilterCondition?): String? = item?.value

    override fun setValue(item: TmsElementFilterCondition?, value: String?) {
      item?.value = value ?: ""
    }

    override fun getEditor(item: TmsElementFilterCondition?): TableCellEditor {
      // If "priority" was seen with values "high" and "low", a row keyed "priority" offers those
      // two; a null or unknown key offers nothing.
      return createAutoCompleteEditor(item?.value, getPossibleValues(item?.key))
    }
  }

  private inner class FilterConditionEnabledColumn : TableModelEditor.EditableColumnInfo<TmsElementFilterCondition, Boolean>() {
    override fun valueOf(item: TmsElementFilterCondition?): Boolean? = item?.isEnabled

    override fun setValue(item: TmsElementFilterCondition?, value: Boolean?) {
      // A null value leaves the condition enabled.
      item?.isEnabled = value ?: true
    }

    /**
     * A Boolean column class makes the table render and edit the cell as a checkbox.
     */
    override fun getColumnClass(): Class<*> = Boolean::class.java
  }

  /**
   * Each call builds a fresh field whose initial text is param; the returned component ignores the
   * value the table passes, and the typed text comes back through getCellEditorValue into the
   * column's setValue.
   */
  private fun createAutoCompleteEditor(param: String?, variants: List<String>): TableCellEditor {
    val provider = TextFieldWithAutoCompletion.StringsCompletionProvider(variants, null)
    val autocompletedField = TextFieldWithAutoCompletion(project, provider, true, param)
    return object : AbstractTableCellEditor() {
      override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): TextFieldWithAutoCompletion<String> {
        return autocompletedField
      }

      override fun getCellEditorValue(): String {
        return autocompletedField.text
      }
    }
  }

  private fun fetchAutocompleteKeyValues() {
    // Does nothing when the connection has no memory index; otherwise it visits every suite
    // reached by traverseSuites from each top-level suite, each of their test cases, and each
    // top-level run.
    @Suppress("UnstableApiUsage")
    TmsDataStorage.instance.getMemoryIndex(tmsConnectionId)?.let { index ->
      index.snapshot.topLevelSuites.forEach { topLevelSuite ->
        topLevelSuite.traverseSuites { suite ->
          putToAutoComplete(suite.metadata)
          putToAutocomplete(suite.tags)
          suite.testCases.forEach { testCase ->
            putToAutoComplete(testCase.metadata)
            putToAutocomplete(testCase.tags)
          }
        }
      }
      index.snapshot.topLevelRuns.forEach { topLevelRun ->
        putToAutoComplete(topLevelRun.metadata)
        putToAutocomplete(topLevelRun.tags)
      }
    }
  }

  private fun getPossibleValues(metadataKey: String?): List<String> {
    metadataKey ?: return emptyList()
    return autocompleteKeyValues[metadataKey]?.toList() ?: emptyList()
  }

  private fun putToAutoComplete(map: Map<String, String?>) {
    map.filterKeys { !AUTOCOMPLETE_KEYS_EXCLUSIONS.contains(it) }.forEach { (key, value) ->
      value?.let {
        // merge unions the sets: {"high"} plus "low" gives {"high","low"}. Null values are
        // skipped, so a key whose values are all null is never added.
        autocompleteKeyValues.merge(key, setOf(value)) { oldSet, newSet -> oldSet + newSet }
      }
    }
  }

  private fun putToAutocomplete(tags: Set<String>) {
    tags.filter { !AUTOCOMPLETE_KEYS_EXCLUSIONS.contains(it) }.forEach {
      // putIfAbsent keeps any values already gathered from metadata under the same name.
      autocompleteKeyValues.putIfAbsent(it, Collections.emptySet())
    }
  }
}

private fun JBTable.selectLastRow() {
  // On an empty model nothing is selected.
  if (0 < model.rowCount) {
    // Stopping the edit commits the pending value before the selection moves.
    if (isEditing) cellEditor.stopCellEditing()

    val lastRowIndex = model.rowCount - 1
    setRowSelectionInterval(lastRowIndex, lastRowIndex)
  }
}
