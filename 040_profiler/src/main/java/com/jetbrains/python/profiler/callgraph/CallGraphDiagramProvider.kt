/*
 * Exposes the call graph to the diagram framework as a single provider object for FunctionStat
 * elements, identified by "CallGraph" and shown as "Call Graph". One resolver, one element manager
 * and one extras instance are created with the object and handed out on every request, and nodes
 * get no member categories.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.BaseDiagramProvider
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNodeContentManager
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.profiler.FunctionStat

object CallGraphDiagramProvider : BaseDiagramProvider<FunctionStat>() {
    private val myVfsResolver = CallGraphVfsResolver()
    private val myElementManager = CallGraphElementManager()
    private val myExtras = CallGraphExtras()

    override fun getID(): String {
        return CALL_GRAPH_PROVIDER_ID
    }

    /**
     * The return type is narrowed to Nothing?, so this provider never builds a data model from a
     * project, element or file.
     */
    override fun createDataModel(project: Project, element: FunctionStat?, file: VirtualFile?, presentationModel: DiagramPresentationModel): Nothing? {
        return null
    }

    override fun getElementManager(): DiagramElementManager<FunctionStat> {
        return myElementManager
    }

    override fun getVfsResolver(): DiagramVfsResolver<FunctionStat> {
        return myVfsResolver
    }

    override fun getPresentableName(): String {
        return "Call Graph"
    }

    override fun getNodeContentManager(): DiagramNodeContentManager {
        return DiagramNodeContentManager.NO_CATEGORIES
    }

    override fun getExtras(): CallGraphExtras {
        return myExtras
    }

    /**
     * getID reads this value, so changing it changes the identifier under which the framework
     * knows this provider.
     */
    val CALL_GRAPH_PROVIDER_ID = "CallGraph";

}
