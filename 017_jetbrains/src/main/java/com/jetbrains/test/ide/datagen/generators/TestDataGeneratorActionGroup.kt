/*
 * Base for popup menus of generators: update sets the menu text to name and marks the group as a
 * popup, and subclasses build their children with generator, which wraps a lambda as a
 * TestDataGeneratorAction.
 */
package com.jetbrains.test.ide.datagen.generators

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.test.ide.datagen.DatagenBundle
import org.jetbrains.annotations.Nls

abstract class TestDataGeneratorActionGroup : ActionGroup() {
    abstract val name: @Nls String
    /**
     * The default title formats name through the bundle's group-title message.
     */
    open val title: @Nls String get() = DatagenBundle.message("test.data.generator.group.title", name)

    /**
     * function is called on each generate call, not once when the action is created.
     */
    protected fun generator(@Nls name: String, vltVariableName: String, function: () -> String): TestDataGeneratorAction = object : TestDataGeneratorAction() {
        override val name = name
        override fun generate() = function()
        override val velocityVariableName = vltVariableName
    }

    final override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    /**
     * This method should not be overridden, override name instead
     */
    final override fun update(e: AnActionEvent) {
        e.presentation.text = name
        e.presentation.isPopupGroup = true
    }
}
