/*
 * Fills the indented block under the managed-server radio button with the shared managed settings
 * form, passing that button's selected state as the predicate for the managed fields.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.openapi.Disposable
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.selected
import kotlin.jvm.internal.Ref

class ManagedSettingsIndentBuilder(
  private val configurable: JupyterServerModuleConfigurable,
  private val rbManagedServer: Ref.ObjectRef<Cell<JBRadioButton>>,
  private val disposable: Disposable
) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    // The holder is filled by the row that creates the managed radio button; if it is still empty,
    // this fails instead of building the block.
    val radioButton: Cell<JBRadioButton> = rbManagedServer.element
      ?: throw UninitializedPropertyAccessException("lateinit property rbManagedServer has not been initialized")
    ManagedServerSettingsForm.managedSettingsPanel(
      panel,
      configurable.managedServerSettingsForm,
      configurable.module,
      radioButton.selected,
      disposable
    )
  }
}
