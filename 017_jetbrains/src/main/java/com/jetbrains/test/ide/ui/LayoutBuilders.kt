package com.jetbrains.test.ide.ui

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.border.Border

/**
 * The component of [view] in a scroll pane that scrolls by the given steps.
 */
fun scrollPane(verticalUnitIncrement: Int, horizontalUnitIncrement: Int, view: () -> Component): JScrollPane =
  JScrollPane(view()).apply {
    verticalScrollBar.unitIncrement = verticalUnitIncrement
    horizontalScrollBar.unitIncrement = horizontalUnitIncrement
  }

/**
 * A panel with a border layout whose regions [layout] fills; a region given twice keeps the last component.
 */
fun borderLayout(border: Border? = null, layout: BorderLayoutBuilder.() -> Unit): JPanel {
  val panel = JPanel(BorderLayout())
  border?.let { panel.border = it }
  object : BorderLayoutBuilder {
    override fun west(block: () -> Component) = panel.add(block(), BorderLayout.WEST)
    override fun north(block: () -> Component) = panel.add(block(), BorderLayout.NORTH)
    override fun east(block: () -> Component) = panel.add(block(), BorderLayout.EAST)
    override fun south(block: () -> Component) = panel.add(block(), BorderLayout.SOUTH)
    override fun center(block: () -> Component) = panel.add(block(), BorderLayout.CENTER)
  }.layout()
  return panel
}

/**
 * A panel of the rows [layout] adds, top to bottom, left-aligned, [vgap] apart.
 */
fun verticalLayout(vgap: Int, layout: VerticalLayoutBuilder.() -> Unit): JPanel {
  val panel = JPanel().apply { this.layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  object : VerticalLayoutBuilder {
    override fun row(block: () -> Component) {
      if (panel.componentCount > 0 && vgap > 0) panel.add(Box.createVerticalStrut(vgap))
      val component = block()
      (component as? JComponent)?.alignmentX = Component.LEFT_ALIGNMENT
      panel.add(component)
    }
  }.layout()
  return panel
}
