/*
 * Fills the segmented layout's row with the shared managed settings form, passing an always-true
 * predicate because no radio button selection applies in that layout.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.openapi.Disposable
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.layout.ComponentPredicate

class ManagedSettingsPanelBuilder(
  private val configurable: JupyterServerModuleConfigurable,
  private val disposable: Disposable
) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    ManagedServerSettingsForm.managedSettingsPanel(
      panel,
      configurable.managedServerSettingsForm,
      configurable.module,
      ComponentPredicate.TRUE,
      disposable
    )
  }
}
