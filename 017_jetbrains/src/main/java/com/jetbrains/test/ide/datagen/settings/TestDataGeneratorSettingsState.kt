/*
 * Project service that persists the generator settings to testDataGeneratorSettings.xml. The
 * platform passes saved state to loadState and reads getState when saving, while the settings view
 * reads state and calls update on apply.
 */
package com.jetbrains.test.ide.datagen.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

@State(
  name = "TestDataGeneratorSettingsState",
  storages = [
    Storage("testDataGeneratorSettings.xml")
  ],
  reportStatistic = false
)
class TestDataGeneratorSettingsState : PersistentStateComponent<GeneratorSettings>, Disposable {

  private var currentSettings = GeneratorSettings()

  companion object {
    fun getInstance(project: Project): TestDataGeneratorSettingsState = project.getService(TestDataGeneratorSettingsState::class.java)
  }

  override fun getState() = currentSettings

  override fun loadState(state: GeneratorSettings) {
    currentSettings = state
  }

  override fun dispose() {}

  /**
   * Replaces the whole settings object rather than merging, so callers pass a complete list.
   */
  fun update(settings: GeneratorSettings) {
    currentSettings = settings
  }
}
