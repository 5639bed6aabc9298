/*
 * Swing panel that shows a profiler call graph: the builder from createCallGraphBuilder supplies
 * the graph view, which sits under a zoom toolbar. select highlights the node of one FunctionStat.
 * It looks the node up in the builder's data model, calls showMe so the owner can bring the panel
 * forward, and leaves that node as the only selection.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.graph.builder.actions.ActualZoomAction
import com.intellij.openapi.graph.builder.actions.FitContentAction
import com.intellij.openapi.graph.builder.actions.ZoomInAction
import com.intellij.openapi.graph.builder.actions.ZoomOutAction
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats

import java.awt.BorderLayout

import javax.swing.JPanel

class CallGraphView(project: Project, profileStats: ProfileStats, val showMe: () -> Unit) : JPanel(BorderLayout()) {

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the builder
     * exists before init reads it.
     */
    val builder: CallGraphBuilder = createCallGraphBuilder(project, profileStats)

    init {
        val view = builder.view
        val jComponent = view.jComponent

        add(createToolbarPanel(createToolbarActions(builder.graph)).component, BorderLayout.NORTH)
        add(jComponent, BorderLayout.CENTER)
    }

    fun createToolbarPanel(actionsGroup: DefaultActionGroup): ActionToolbar {
        val actions = DefaultActionGroup()
        actions.add(actionsGroup)

        // The true argument makes the toolbar horizontal, and the nested group's four actions
        // appear in the order they were added.
        val toolbar = ActionManager.getInstance()
                .createActionToolbar(ActionPlaces.UNKNOWN, actions, true)
        return toolbar
    }

    fun createToolbarActions(graph: Graph2D?): DefaultActionGroup {
        val group = DefaultActionGroup()

        group.add(ZoomInAction(graph))
        group.add(ZoomOutAction(graph))
        group.add(ActualZoomAction(graph))
        group.add(FitContentAction(graph))

        return group
    }

    fun select(funcStat: FunctionStat) {
        // Nodes match by equality of identifyingElement with funcStat; with no match the exception
        // comes before showMe, so the selection stays untouched.
        val node = builder.graphDataModel.nodes
                .firstOrNull({ it.identifyingElement == funcStat })
                ?: throw IllegalArgumentException()

        showMe()
        // Clearing every node and bend first ensures the next line leaves exactly one node
        // selected.
        builder.view.graph2D.selectAllNodesAndBends(false)
        builder.view.graph2D.setSelected(builder.getNode(node), true)
    }

}
