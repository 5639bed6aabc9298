/*
 * Builds the custom generators' actions anew from the project's stored settings each time the
 * group's children are asked for.
 */
package com.jetbrains.test.ide.datagen.generators.custom

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorActionGroup
import com.jetbrains.test.ide.datagen.settings.TestDataGeneratorSettingsState

/**
 * The generators the user defined in the project's settings, in their order.
 */
internal class CustomGeneratorsActionGroup(private val project: Project) : TestDataGeneratorActionGroup() {
  override val name: String = DatagenBundle.message("test.data.group.custom")

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // A new factory and fresh actions are made on each call, so each call reflects the settings as
    // they stand at that moment.
    val factory = CustomGeneratorFactory()
    return TestDataGeneratorSettingsState.getInstance(project).state.userDefinedGenerators
      .map { factory.createGenerator(project, it) }
      .toTypedArray()
  }
}
