/*
 * Makes a TmsSymbol a find-usages target, labelled through a TmsBundle message, with a usage
 * handler named by the symbol's text.
 */
package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.find.usages.api.SearchTarget
import com.intellij.find.usages.api.UsageHandler
import com.intellij.model.Pointer
import com.intellij.navigation.TargetPresentation
import com.jetbrains.test.ide.TmsBundle

/**
 * Being a data class, equality and hashing come from sourceSymbol alone, so targets for equal
 * symbols compare equal.
 */
internal data class TmsSymbolSearchTarget(val sourceSymbol: TmsSymbol) : SearchTarget {
    // The handler is created once, when the target is created
    private val usageHandler: UsageHandler = UsageHandler.createEmptyUsageHandler(sourceSymbol.symbolText)

    override fun presentation(): TargetPresentation = TargetPresentation.builder(TmsBundle.message("find.tms.symbol.0", sourceSymbol.symbolText)).presentation()

    override fun createPointer(): Pointer<out SearchTarget> = Pointer.hardPointer(this)

    override fun getUsageHandler(): UsageHandler = usageHandler
}
