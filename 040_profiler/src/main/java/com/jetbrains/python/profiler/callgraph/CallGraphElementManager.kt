/*
 * Supplies the element-manager hooks for the call graph provider, but every overridden method
 * throws UnsupportedOperationException without inspecting its argument. This covers data-context
 * lookup, node acceptance, titles, item names and tooltips.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.AbstractDiagramElementManager
import com.intellij.diagram.presentation.DiagramState
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ui.SimpleColoredText
import com.jetbrains.python.profiler.FunctionStat

class CallGraphElementManager : AbstractDiagramElementManager<FunctionStat>() {
    override fun findInDataContext(context: DataContext?): FunctionStat? {
        throw UnsupportedOperationException()
    }

    /**
     * A null element throws here too, so no input is ever accepted or rejected.
     */
    override fun isAcceptableAsNode(element: Any?): Boolean {
        throw UnsupportedOperationException()
    }

    override fun getElementTitle(element: FunctionStat?): String? {
        throw UnsupportedOperationException()
    }

    override fun getItemName(element: Any?, presentation: DiagramState?): SimpleColoredText? {
        throw UnsupportedOperationException()
    }

    override fun getNodeTooltip(element: FunctionStat?): String? {
        throw UnsupportedOperationException()
    }

}
