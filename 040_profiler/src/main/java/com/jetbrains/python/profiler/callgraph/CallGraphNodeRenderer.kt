/*
 * Builds the Swing component drawn for each call-graph node: a bold header with the function name
 * and call count, above a grid of total and own times with percentages, all tinted by the
 * function's share of the base total time. getRendererComponent picks the borders for print mode,
 * the light theme or Darcula, then hands the inner panel to tuneNode. tuneNode fetches the node's
 * stat through builder and fills the panel, using colorIntensity for the tint and addTime for each
 * time row.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramNode
import com.intellij.openapi.graph.builder.renderer.AbstractColoredNodeCellRenderer
import com.intellij.openapi.graph.builder.util.GraphViewUtil
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.graph.view.NodeRealizer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.ui.Gray
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.functionPresentableName
import com.jetbrains.python.profiler.percent

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets

import javax.swing.Box
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder
import javax.swing.border.LineBorder

class CallGraphNodeRenderer(project: Project, val builder: CallGraphBuilder) : AbstractColoredNodeCellRenderer(PsiManager.getInstance(project).modificationTracker) {
    /**
     * A new outer and inner panel pair is built on every call. Print mode always gets a fixed gray
     * border, whatever sel is. In the light theme the selection border goes on the inner panel,
     * while under Darcula it goes on the outer one.
     */
    override fun getRendererComponent(view: Graph2DView, realizer: NodeRealizer, obj: Any?, sel: Boolean): JComponent {
        val nodePanel = JPanel(BorderLayout())
        val panel = NonOpaquePanel(nodePanel)
        if (GraphViewUtil.isPrintMode()) {
            panel.border = LineBorder(Gray._168, 2)
            nodePanel.border = EmptyBorder(0, 0, 0, 0)
        }
        else if (!UIUtil.isUnderDarcula()) {
            panel.border = EmptyBorder(0, 0, 0, 0)
            // The width comes from getSelectionBorderWidth below, which is 2.
            nodePanel.border = if (sel) LineBorder(selectionColor, getSelectionBorderWidth(), false) else EmptyBorder(0, 0, 0, 0)
        }
        else {
            panel.border = if (sel) LineBorder(selectionColor) else EmptyBorder(0, 0, 0, 0)
            nodePanel.border = EmptyBorder(0, 0, 0, 0)
        }
        panel.isFocusable = false
        nodePanel.isFocusable = false

        tuneNode(realizer, nodePanel)

        return panel
    }

    /**
     * The wrapper is cleared first so repeated calls don't pile up components. If the builder has
     * no object for the node, it returns early and leaves the wrapper empty. The next line
     * requires the object to be a CallGraphNode.
     */
    fun tuneNode(realizer: NodeRealizer, wrapper: JPanel) {
        wrapper.removeAll()
        val node = realizer.node
        val beansNode =  builder.getNodeObject(node) as DiagramNode<FunctionStat>? ?: return
        val callStat = (beansNode as CallGraphNode).callStat
        val s = functionPresentableName(callStat.name, callStat.file)
        val nameLabel = JLabel(s, beansNode.icon, SwingConstants.CENTER)
        // Derives a bold font 1.2 times the label's size, for example 12pt becomes 14.4pt.
        nameLabel.font = nameLabel.font.deriveFont(Font.BOLD, (nameLabel.font.size * 1.2).toFloat())
        nameLabel.border = IdeBorderFactory.createEmptyBorder(3, 3, 3, 3)
        nameLabel.horizontalAlignment = SwingConstants.LEFT
        // The same color is applied to both the name panel and the properties panel, so the node
        // reads as one tinted block.
        val colorIntensity = colorIntensity(callStat.totalTimeMs, callStat.baseTotalTime)
        val namePanel = JBPanel<JBPanel<*>>()
        namePanel.background = colorIntensity
        namePanel.layout = BorderLayout()
        namePanel.add(nameLabel, BorderLayout.CENTER)
        // Text is forced to black because the tint always has brightness 1 and saturation 0.5, a
        // light background in either theme.
        nameLabel.foreground = Color.BLACK
        wrapper.add(namePanel, BorderLayout.NORTH)

        val propertiesPanel = JPanel(GridBagLayout())
        propertiesPanel.border = IdeBorderFactory.createEmptyBorder(2, 5, 2, 5)
        propertiesPanel.setBackground(colorIntensity)
        wrapper.add(propertiesPanel, BorderLayout.CENTER)

        // Both rows divide by baseTotalTime, so Own is a share of the base total, not of this
        // function's total.
        addTime("Total:", callStat.totalTimeMs, callStat.baseTotalTime, propertiesPanel)
        addTime("Own:", callStat.ownTimeMs, callStat.baseTotalTime, propertiesPanel)

        // HTML is needed for the &times; entity to render as a multiplication sign.
        val callCountVal = JLabel("<html>&times;" + callStat.callCount + "</html>")
        callCountVal.setForeground(Color.BLACK)
        callCountVal.setFont(callCountVal.font.deriveFont(Font.BOLD))
        callCountVal.setHorizontalAlignment(SwingConstants.RIGHT)
        callCountVal.setBorder(EmptyBorder(1, 2, 1, 3))
        namePanel.add(callCountVal, BorderLayout.EAST)

        // Glue in column 3 with weightx 1.0 takes up the extra width, which keeps the three time
        // columns packed to the left.
        val c = GridBagConstraints()
        c.gridx = 3
        c.gridy = 0
        c.anchor = GridBagConstraints.WEST
        c.fill = GridBagConstraints.HORIZONTAL
        c.weightx = 1.0
        propertiesPanel.add(Box.createHorizontalGlue(), c)
    }

    override fun getSelectionBorderWidth(): Int {
        return 2
    }

    /**
     * Worked examples: with totalTimeMs 250 and baseTotalTime 1000, power is 0.75 and the hue is
     * 0.3. With a time equal to the base, the hue is 0. With zero time, the hue is 0.4.
     */
    private fun colorIntensity(totalTimeMs: Int, baseTotalTime: Int): Color {
        val power = 1 - totalTimeMs.toFloat() / baseTotalTime
        // the larger the share of the base total time, the closer the hue moves from 0.4 towards red
        val h = 0.4 * power
        val s = 0.5
        val b = 1
        val hsbColor = Color.getHSBColor(h.toFloat(), s.toFloat(), b.toFloat())
        return hsbColor
    }

    /**
     * Adds one row of label, bold millisecond value and percentage. Each cell has a fixed gridx
     * and a RELATIVE gridy, so it lands below the cells already in its column. As a result, rows
     * appear in call order: Total first, then Own.
     */
    private fun addTime(labelName: String, time: Int, totalTime: Int, propertiesPanel: JPanel) {
        val timeLabel = JLabel(labelName)
        timeLabel.foreground = Color.BLACK
        val timeVal = JLabel("${time}ms")
        timeVal.foreground = Color.BLACK
        val timePc = JLabel(percent(time, totalTime))
        timePc.foreground = Color.DARK_GRAY

        timeVal.font = timeVal.font.deriveFont(Font.BOLD)
        propertiesPanel.add(timeLabel, GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, Insets(2, 2, 2, 2), 0, 0))
        propertiesPanel.add(timeVal, GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, Insets(2, 2, 2, 2), 0, 0))
        propertiesPanel.add(timePc, GridBagConstraints(2, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, Insets(2, 2, 2, 2), 0, 0))
    }
}
