/*
 * Selects the function statistic from the action context on the context's call graph view, and
 * shows a fading error balloon when the view rejects it. update enables the action only while a
 * call graph view is present.
 */
package com.jetbrains.python.profiler

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.python.profiler.callgraph.CallGraphView

import javax.swing.JLabel

class ShowOnCallGraphAction : AnAction("Show on Call Graph") {

    override fun actionPerformed(e: AnActionEvent) {
        val funcStat = e.getData<FunctionStat>(FUNCTION_STAT)
        val callGraphView = e.getData<CallGraphView>(CALL_GRAPH_VIEW)
        try {
            // Nothing happens when the context has no view; funcStat is passed on even if it is
            // null.
            callGraphView?.select(funcStat)
        }
        catch (exc: IllegalArgumentException) {
            // An IllegalArgumentException from select is taken to mean the call is absent from the
            // graph; the balloon fades after 3000 ms.
            JBPopupFactory.getInstance()
                    .createBalloonBuilder(JLabel("This call is not shown on the graph because of it's little impact on overall performance"))
                    .setFadeoutTime(3000L).setFillColor(HintUtil.ERROR_COLOR).createBalloon()
                    .show(JBPopupFactory.getInstance().guessBestPopupLocation(e.dataContext), Balloon.Position.above)
        }

    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = e.getData(CALL_GRAPH_VIEW) != null
    }

}
