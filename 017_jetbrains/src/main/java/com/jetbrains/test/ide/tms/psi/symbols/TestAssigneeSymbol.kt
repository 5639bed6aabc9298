/*
 * Symbol for an assignee name: the same string is both the symbol text and the label, shown with
 * the assignee icon and a localized description that embeds the name.
 */
package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.model.presentation.SymbolPresentation
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.TmsBundle

data class TestAssigneeSymbol(val assigneeText: String) : TmsSymbol {

    override val symbolText: String = assigneeText

    override val symbolPresentation: SymbolPresentation get() {
        return SymbolPresentation.create(
            TestManagementIcons.TestAssignee,
            assigneeText,
            TmsBundle.message(
                "reference.test.assignee.description.0",
                assigneeText
            )
        )
    }
}
