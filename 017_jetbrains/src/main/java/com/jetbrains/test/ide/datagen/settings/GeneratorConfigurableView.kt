/*
 * Edits the project's custom generators in a list model and writes them to the settings store.
 * reset fills the model from the store, isModified compares the model with the store, and apply
 * stores the model's contents as new settings.
 */
package com.jetbrains.test.ide.datagen.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.options.ConfigurableUi
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.datagen.settings.ui.GeneratorSettingsModel
import com.jetbrains.test.ide.datagen.settings.ui.generatorSettingsPanel
import java.util.Collections
import javax.swing.JComponent

class GeneratorConfigurableView(project: Project, private val store: TestDataGeneratorSettingsState) : ConfigurableUi<GeneratorSettings>, Disposable {

  private val model = GeneratorSettingsModel(project, this)

  @Suppress("UNCHECKED_CAST")
  override fun reset(settings: GeneratorSettings) {
    model.removeAllElements()
    // Copies are loaded so that edits in the model do not change the stored list until apply.
    model.addAll(store.state.userDefinedGenerators.map { it.copy() })
  }

  override fun isModified(settings: GeneratorSettings): Boolean {
    // Data-class equality compares each generator's fields, so any edit to a copy counts as a
    // change.
    return Collections.list(model.elements()) != store.state.userDefinedGenerators
  }

  @Suppress("UNCHECKED_CAST")
  override fun apply(settings: GeneratorSettings) {
    val newSettings = GeneratorSettings(
      userDefinedGenerators = Collections.list(model.elements()) as List<CustomGeneratorSettings>
    )
    store.update(newSettings)
  }

  override fun getComponent(): JComponent = generatorSettingsPanel(model)

  override fun dispose() {}
}
