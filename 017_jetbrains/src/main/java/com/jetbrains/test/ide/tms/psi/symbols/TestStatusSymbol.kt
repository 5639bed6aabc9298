/*
 * Symbol for a test status name: the raw status string is both the symbol text and the
 * presentation label, paired with an icon and a localized description that embeds it.
 */
package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.model.presentation.SymbolPresentation
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.TmsBundle

data class TestStatusSymbol(val statusText: String) : TmsSymbol {

    override val symbolText: String = statusText

    override val symbolPresentation: SymbolPresentation get() {
        return SymbolPresentation.create(
            TestManagementIcons.TestAssignee,
            statusText,
            TmsBundle.message(
                "reference.test.status.description.0",
                statusText
            )
        )
    }
}
