/*
 * Lists the project's test data generator actions as children, optionally under a titled
 * separator.
 */
package com.jetbrains.test.ide.datagen.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.components.service
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorProvider

class GenerateTestDataActionGroup(private val showTitle: Boolean = true) : ActionGroup() {

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        // A null event, a null project or a missing service each yield no children.
        val generatorsProvider = e?.project?.service<TestDataGeneratorProvider>()

        if (generatorsProvider == null) {
            return AnAction.EMPTY_ARRAY
        }

        // With showTitle, a labelled separator comes first and the provider's actions follow in
        // their own order.
        return if (showTitle) arrayOf(Separator(DatagenBundle.message("popup.group.test.data")),
                                      *generatorsProvider.actions.toTypedArray())
        else generatorsProvider.actions.toTypedArray()
    }
}
