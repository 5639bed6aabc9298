/*
 * Turns one user-defined generator's settings into an action. Dictionary and regex settings become
 * a TestDataGeneratorAction whose generate call runs a captured lambda, and multiple settings
 * become a GenerateMultipleAction. The word list or regex is read and parsed once, when the action
 * is made, so later edits to the settings data only take effect in a newly made action.
 */
package com.jetbrains.test.ide.datagen.generators.custom

import com.github.curiousoddman.rgxgen.RgxGen
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.datagen.dictionary.ListDictionary
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorAction
import com.jetbrains.test.ide.datagen.generators.multiple.GenerateMultipleAction
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorSettings
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorType

/**
 * Makes the action of a user-defined generator: a dictionary or regex generator inserts one value,
 * a multiple generator asks for a row count.
 */
internal class CustomGeneratorFactory {
  fun createGenerator(project: Project, settings: CustomGeneratorSettings): AnAction = when (settings.type) {
    CustomGeneratorType.Dictionary -> {
      // The words getter drops blank lines before the dictionary is built.
      val dictionary = ListDictionary(DictionarySettingsWrapper({ settings.data }).words)
      generator(settings) { dictionary.any }
    }
    CustomGeneratorType.Regex -> {
      val regex = RgxGen.parse(RegexSettingsWrapper({ settings.data }).regex)
      generator(settings) { regex.generate() }
    }
    CustomGeneratorType.Multiple -> GenerateMultipleAction(project, settings)
  }

  private fun generator(settings: CustomGeneratorSettings, function: () -> String): TestDataGeneratorAction =
    object : TestDataGeneratorAction() {
      // The name and variable are read once, when the action is created.
      override val name = settings.name
      override val velocityVariableName = settings.vtlVariable
      override fun generate() = function()
    }
}
