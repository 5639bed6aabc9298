/*
 * Settings page for the test data generators of one project, which reads from and builds its view
 * over that project's settings service.
 */
package com.jetbrains.test.ide.datagen.settings

import com.intellij.openapi.options.ConfigurableBase
import com.intellij.openapi.options.ConfigurableUi
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.datagen.DatagenBundle

/**
 * Passes the page id, its localized display name and no help topic to the base class.
 */
class GeneratorConfigurable(private val project: Project) :
  ConfigurableBase<ConfigurableUi<GeneratorSettings>, GeneratorSettings>(
    "test.datagen.settings",
    DatagenBundle.message("test.data.generator.configurable.name"),
    null
  ) {
  override fun getSettings() = TestDataGeneratorSettingsState.getInstance(project).state

  override fun createUi(): ConfigurableUi<GeneratorSettings> = GeneratorConfigurableView(project, TestDataGeneratorSettingsState.getInstance(project))
}
