/*
 * An IDE action labelled "Navigate to Source" that looks up navigation targets for one function's
 * profile statistics and navigates to them when the lookup finds any.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats
import com.jetbrains.python.profiler.findNavigatables
import com.jetbrains.python.profiler.navigate

class NavigateFromNodeToSourceAction(val project: Project,
                                     val funtionStat: FunctionStat, val profileStats: ProfileStats)
    : AnAction("Navigate to Source") {
    override fun actionPerformed(e: AnActionEvent) {
        val navigatables = findNavigatables(project, funtionStat, profileStats)
        // With an empty lookup result, `navigate` is never called, so the action does nothing.
        if (navigatables.size > 0)
            navigate(navigatables)
    }
}
