/*
 * Adds a read-only text area, ten rows tall, to a UI DSL row. It shows the selected component's
 * creation stack, or nothing when no component is selected.
 */
package com.jetbrains.thinclient.lux.actions

import com.intellij.openapi.observable.util.transform
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.rows

/**
 * Builds the source stack part of the UI
 */
class SourceStackPanelBuilder(private val dialog: LuxInspectorDialog) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val textArea = row.textArea().bindText(
      dialog.selectedComponent.transform(
        CreationStackText,
        EmptyHolderLookup
      )
    ).align(Align.FILL)
      .rows(10)
      .component.apply {
        // Typed text would write back through EmptyHolderLookup and clear the selection.
        isEditable = false
      }

    row.resizableRow()
  }
}
