/*
 * Gives every function stat the same fixed qualified name.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat

class CallGraphVfsResolver : DiagramVfsResolver<FunctionStat> {
    override fun getQualifiedName(element: FunctionStat?): String? = ""

    /**
     * No name ever resolves back to an element.
     */
    override fun resolveElementByFQN(fqn: String?, project: Project?): FunctionStat? = null
}
