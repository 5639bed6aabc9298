/*
 * Per-project service that assembles the generator menu from a fixed list of six top-level
 * actions. actions returns that list, and generators flattens it into leaf TestDataGeneratorAction
 * instances by recursing through TestDataGeneratorActionGroup children.
 */
package com.jetbrains.test.ide.datagen.generators

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.datagen.generators.custom.CustomGeneratorsActionGroup
import com.jetbrains.test.ide.datagen.generators.date.DateTimeDataGeneratorActionGroup
import com.jetbrains.test.ide.datagen.generators.number.NumberDataGeneratorActionGroup
import com.jetbrains.test.ide.datagen.generators.text.InternetDataGeneratorActionGroup
import com.jetbrains.test.ide.datagen.generators.text.TextDataGeneratorActionGroup
import com.jetbrains.test.ide.datagen.generators.uuid.UuidGeneratorAction

internal class TestDataGeneratorProvider(private val project: Project) {
    companion object {
        fun getInstance(project: Project): TestDataGeneratorProvider = project.service()
    }

    private fun buildGenerators(): List<AnAction> = listOf(
        TextDataGeneratorActionGroup(),
        NumberDataGeneratorActionGroup(),
        DateTimeDataGeneratorActionGroup(),
        InternetDataGeneratorActionGroup(),
        UuidGeneratorAction(),
        CustomGeneratorsActionGroup(project)
    )

    /**
     * Both getters rebuild the list on every read, so each call creates new top-level action
     * objects.
     */
    val actions get() = buildGenerators()
    val generators get() = buildGenerators().flatMap { retrieveTestGenerator(it) }

    private fun retrieveTestGenerator(action: AnAction): List<TestDataGeneratorAction> {
        val result = mutableListOf<TestDataGeneratorAction>()
        if (action is TestDataGeneratorActionGroup) {
            // Passes a null event to getChildren and walks nested groups depth-first in menu
            // order, while actions of any other type are dropped.
            action.getChildren(null).forEach { result.addAll(retrieveTestGenerator(it)) }
        } else if (action is TestDataGeneratorAction) {
            result.add(action)
        }
        return result
    }
}
