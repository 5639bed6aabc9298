/*
 * Collects the screen regions of two kinds of controls inside a component tree and paints them as
 * translucent overlays on a Graphics2D. A caller creates one painter per draw, passes each
 * component with its ancestors to handleComponent, then calls paint once. The three shapes are the
 * shared state, all in drawComponent coordinates. A nested control of the other kind is cut out of
 * the outer shape, and lists, tables and trees are probed through their cell renderers, because
 * rendered cells are not real child components.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.SwingUtilities

internal class AreaPainter(
  val drawComponent: Component,
  val g: Graphics2D
) {

  /**
   * Union of be-control regions; paint fills it after the lux shape, so it lies on top where they
   * overlap.
   */
  private val beControlShape: Area = Area()
  private val luxControlShape: Area = Area()
  /**
   * Outlines of lux controls found inside be controls, stroked at full opacity so the nested
   * boundary stays visible.
   */
  private val beControlLine: GeneralPath = GeneralPath()

  fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
    // Nearest ancestor of either kind, after skipping the first element of parents; plain
    // containers in between are passed over.
    val nearestNonPlatformParent = parents.skip(1).find { isLuxControl(it) || isBeControl(it) }

    val isBeControl = isBeControl(component)
    val isLuxControl = isLuxControl(component)
    val isUnderBeControl = isBeControl(nearestNonPlatformParent)
    val isUnderLuxControl = isLuxControl(nearestNonPlatformParent)

    // A control inside a control of the same kind is already covered by the ancestor's region.
    if (isBeControl && isUnderBeControl) {
      return
    }

    if (isLuxControl && isUnderLuxControl) {
      return
    }

    // Subtraction only removes area added earlier, so these cut-outs work only if an ancestor is
    // handled before its descendants.
    if (isBeControl) {
      val visibleBounds = visibleBounds(component, drawComponent)
      beControlShape.add(Area(visibleBounds))
      if (isUnderLuxControl) {
        luxControlShape.subtract(Area(visibleBounds))
      }
    } else if (isLuxControl) {
      val visibleBounds = visibleBounds(component, drawComponent)
      luxControlShape.add(Area(visibleBounds))
      if (isUnderBeControl) {
        beControlLine.append(visibleBounds, false)
        beControlShape.subtract(Area(visibleBounds))
      }
    } else if (isUnderLuxControl) {
      val visibleBounds = visibleBounds(component, drawComponent)
      luxControlShape.subtract(Area(visibleBounds))
      beControlShape.subtract(Area(visibleBounds))
    } else if (!isUnderBeControl) {
      handleRenderersIfNeeded(component)
    }
  }

  fun handleRenderersIfNeeded(component: JComponent) {
    // Without precise mode only the first row is rendered, and that row's control kind decides the
    // colour of the whole visible component.
    val preciseHighlighting = Registry.get("beControl.highlight.precise.renderers").asBoolean()
    when (component) {
      is JTree -> {
        for (row in 0 until component.rowCount) {
          val nodeValue = component.getPathForRow(row).lastPathComponent
          val rendererComponent = component.cellRenderer.getTreeCellRendererComponent(
            component,
            nodeValue,
            false,
            false,
            true,
            row,
            false
          )
          // Setting the renderer to the row bounds lets handleRenderer shift child rectangles from
          // renderer space into the tree's space by the renderer's x and y.
          rendererComponent.bounds = component.getRowBounds(row)
          handleRenderer(component, rendererComponent, nodeValue, preciseHighlighting)

          if (!preciseHighlighting) break
        }
      }
      is JTable -> {
        // In a table the first row's every column is still visited before the non-precise break.
        for (row in 0 until component.rowCount) {
          for (column in 0 until component.columnCount) {
            val cellValue = component.getValueAt(row, column)
            val cellRenderer = component.getCellRenderer(row, column)
            val rendererComponent = cellRenderer.getTableCellRendererComponent(
              component,
              cellValue,
              false,
              false,
              row,
              column
            )
            rendererComponent.bounds = component.getCellRect(row, column, false)
            handleRenderer(component, rendererComponent, cellValue, preciseHighlighting)
          }

          if (!preciseHighlighting) break
        }
      }
      is JList<*> -> {
        for (row in 0 until component.model.size) {
          @Suppress("UNCHECKED_CAST")
          component as JList<Any>

          val nodeValue = component.model.getElementAt(row)
          val renderer = component.cellRenderer
          val rendererComponent = renderer.getListCellRendererComponent(
            component,
            nodeValue,
            row,
            false,
            false
          )
          rendererComponent.bounds = component.getCellBounds(row, row)
          handleRenderer(component, rendererComponent, nodeValue, preciseHighlighting)

          if (!preciseHighlighting) break
        }
      }
    }
  }

  fun handleRenderer(component: JComponent, rendererComponent: Component, nodeValue: Any?, preciseHighlighting: Boolean) {
    val components = UIUtil.uiTraverser(rendererComponent).preOrderDfsTraversal()
      .filter { it.isVisible }
      .filter { isLuxControl(it) || isBeControl(it) }

    // A BeControl value takes the non-precise path and marks the whole visible component.
    if (preciseHighlighting && !isBeControlData(nodeValue)) {
      // The renderer's children need bounds before they can be measured below.
      UIUtil.layoutRecursively(rendererComponent)
      // Rows scrolled out of view add nothing.
      val rendererComponentVisibleRect = rendererComponent.bounds.intersection(component.visibleRect)
      if (rendererComponentVisibleRect.isEmpty) return

      components.forEach { c ->
        val area = when {
          isBeControl(c) -> beControlShape
          isLuxControl(c) -> luxControlShape
          else -> return@forEach
        }

        // Example: a renderer at (0, 40) sized 200x20 with a child at (10, 2, 50, 16) gives
        // innerRect (10, 2, 50, 16), shifted to (10, 42, 50, 16) in the component's space before
        // conversion to drawComponent.
        val bounds = SwingUtilities.convertRectangle(c, c.bounds, rendererComponent)
        val innerRect = bounds.intersection(Rectangle(0, 0, rendererComponent.width, rendererComponent.height))
        if (innerRect.isEmpty) return@forEach

        innerRect.x += rendererComponent.x
        innerRect.y += rendererComponent.y

        val visibleBounds = SwingUtilities.convertRectangle(component, innerRect, drawComponent)
        area.add(Area(visibleBounds))
      }
    } else {
      val visibleBounds = visibleBounds(component, drawComponent)

      // We consider renderers to be at most one control.
      val child = components.first()
      // The value check lets a BeControl model mark the component even when its renderer holds no
      // be-control child.
      if (isBeControl(child) || isBeControlData(nodeValue)) {
        beControlShape.add(Area(visibleBounds))
      }
      else if (isLuxControl(child)) {
        luxControlShape.add(Area(visibleBounds))
      }
    }
  }

  private fun visibleBounds(component: JComponent, drawComponent: Component) : Rectangle {
    val convertRectangle = SwingUtilities.convertRectangle(component, component.visibleRect, drawComponent)
    return convertRectangle
  }

  fun paint() {
    // Both fills use registry colours, falling back to magenta when a value cannot be read as a
    // colour.
    val luxColor = getColor(Registry.get("lux.highlight.color"), Registry.get("lux.highlight.alpha"))
    val beColor = getColor(Registry.get("beControl.highlight.color"), Registry.get("lux.highlight.alpha"))

    if (!luxControlShape.isEmpty) {
      g.color = luxColor
      g.fill(luxControlShape)
    }

    if (!beControlShape.isEmpty) {
      g.color = beColor
      g.fill(beControlShape)
    }

    // The outline uses the be colour with its alpha raised to 255.
    g.color = UIUtil.toAlpha(beColor, 255)
    g.draw(beControlLine)
  }

  private fun isBeControl(component: Component?): Boolean {
    if (component is JComponent && component.getClientProperty("BE_CONTROL_MODELS") != null) {
      return true
    }
    if (component is BeControlsAccessibleJPanel) {
      return true
    }
    return false
  }

  private fun isLuxControl(component: Component?): Boolean {
    if (component is LuxFrontendPanel) {
      return true
    }

    return false
  }

  private fun isBeControlData(data: Any?): Boolean {
    if (data is BeControl) return true
    return false
  }

  private fun getColor(color: RegistryValue, alpha: RegistryValue): Color {
    return UIUtil.toAlpha(color.asColor(JBColor.MAGENTA), alpha.asInteger())
  }

}
