/*
 * Lets a user edit, for one language, the list of annotation names recognized as TMS references,
 * each with an enabled flag. A table holds working copies of the rows. Reset reloads them from
 * TmsReferenceAttributesStore, the modified check compares them as a set with the stored state,
 * and apply writes them back. Subclasses supply the language id and the way a new name is chosen.
 */
package com.jetbrains.test.ide.tms.settings.code.references

import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.layout.CCFlags
import com.intellij.ui.layout.panel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ListTableModel
import javax.swing.ListSelectionModel

/**
 * Allows to configure the recognized TMS Reference annotations for a specific language
 */
internal abstract class LanguageBasedTmsReferenceAttributesConfigurable(
  @NlsSafe displayName: String,
  val project: Project
) : BoundConfigurable(displayName) {
  abstract val languageId: String

  private val settingsStore = TmsReferenceAttributesStore.getInstance(project)
  private val tableModel = ListTableModel<ReferenceAttribute>(ReferenceAttributeFQNColumn(), ReferenceAttributeIsEnabledColumn())
  private val tableView = TableView(tableModel).apply {
    TableUtil.setupCheckboxColumn(this, 1)
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    setShowGrid(false)
    TableSpeedSearch(this)
  }

  private val decorator = ToolbarDecorator.createDecorator(tableView).apply {
    setAddAction {
      // A duplicate name never adds a second row; it re-enables the existing row instead.
      chooseQualifiedName()?.let { fqn ->
        if (tableModel.items.none { it.fqn == fqn }) {
          tableModel.addRow(ReferenceAttribute(fqn))
        } else {
          tableModel.items.first { it.fqn == fqn }.enabled = true
        }
      }
    }

    setRemoveAction {
      // The table allows single selection only, so at most one row is removed.
      tableView.selectedRows.firstOrNull()?.let {
        tableModel.removeRow(it)
      }
    }
  }.disableUpDownActions()

  abstract fun chooseQualifiedName(): String?

  private fun getCurrentSettings() = settingsStore.getStateForLanguage(languageId)

  private fun updateSettings(updatedSettings: List<ReferenceAttribute>) {
    // The store receives a set, so rows that are equal in both name and flag collapse into one.
    settingsStore.setStateForLanguage(languageId, updatedSettings.toMutableSet())
  }

  private fun refillData() {
    for (len in (tableModel.rowCount - 1).downTo(0)) {
      tableModel.removeRow(len)
    }
    // Copies keep checkbox edits away from the stored objects, so the modified check can still see
    // a difference before apply.
    tableModel.addRows(getCurrentSettings().map { it.copy() })
  }

  final override fun createPanel(): DialogPanel {
    return panel {
      row {
        decorator.createPanel()(CCFlags.grow)
          .onReset { refillData() }
          .onIsModified { getCurrentSettings() != tableModel.items.toSet() }
          .onApply { updateSettings(tableModel.items) }
      }
    }
  }
}
