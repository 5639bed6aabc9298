/*
 * Exposes a TmsSymbol to the platform's rename refactoring, with a TmsBundle label and a pointer
 * to this same target.
 */
package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.model.Pointer
import com.intellij.navigation.TargetPresentation
import com.intellij.refactoring.rename.api.RenameTarget
import com.jetbrains.test.ide.TmsBundle

internal data class TmsSymbolRenameTarget(val sourceSymbol: TmsSymbol) : RenameTarget {
    // The name is captured once, when the target is created
    private val targetName: String = sourceSymbol.symbolText

    override fun getTargetName(): String = targetName

    /**
     * Reads sourceSymbol.symbolText on each call rather than the captured targetName.
     */
    override fun presentation(): TargetPresentation =
        TargetPresentation.builder(TmsBundle.message("rename.tms.symbol.0", sourceSymbol.symbolText)).presentation()

    /**
     * A hard pointer holds this instance itself, so dereferencing gives it back unchanged.
     */
    override fun createPointer(): Pointer<out RenameTarget> = Pointer.hardPointer(this)
}
