/*
 * Converts between BE controls and Swing components for UI automation: it builds hierarchy ids for
 * controls, finds a tool window's Swing component from such an id, maps balloon positions both
 * ways and adjusts screen coordinates. setHierarchyId stores each id as a client property on the
 * component, where later lookups can read it. tryGetControl resolves an id only when it is
 * composite and owned by a tool window, and it matches on the last path element.
 */
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.CompositeUIElementId
import com.jetbrains.ide.model.uiautomation.ComponentId
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.ide.model.BeIdeaToolWindow
import com.jetbrains.rd.ide.model.ToolWindowComponentId
import com.jetbrains.rd.ide.model.ToolWindowModel
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import com.jetbrains.rd.util.reactive.valueOrDefault

import java.awt.Point
import java.awt.Rectangle

import javax.swing.JComponent

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class BeUtil {
  companion object {
    /**
     * Returns the control's class simple name when it is the parent itself, or else, if it lies
     * under the parent, a composite path of unique ids of every descendant yielded before it plus
     * itself, where a missing unique id becomes "-1"; any other control gets null.
     */
    fun BeControl.getHierarchyId(parent: BeControl): ComponentId? {
      val id = when {
        parent == this -> {
          UIElementId(this.javaClass.simpleName)
        }

        parent.descendants().contains(this) -> {
          val ids = parent.descendants().takeWhile { it != this }.plus(this)
            .map { UIElementId(it.uniqueId.valueOrDefault(-1).toString()) }.toList()
          CompositeUIElementId(pathToChild = ids)
        }

        else -> null
      }
      return id
    }

    /**
     * Appends the control's class simple name to the parent id; for example, parent
     * UIElementId("A") with control class B gives a composite path [A, B] with no owner, while a
     * non-element parent id becomes the owner of a one-element path.
     */
    fun JComponent.setHierarchyId(parentId: ComponentId?, currentControl: BeControl): ComponentId? {
      val id = when (parentId) {
        null -> UIElementId(currentControl.javaClass.simpleName)
        is CompositeUIElementId -> {
          val currentIds = parentId.pathToChild?.toMutableList() ?: mutableListOf()
          currentIds.add(UIElementId(currentControl.javaClass.simpleName))
          CompositeUIElementId(ownerId = parentId.ownerId, pathToChild = currentIds)
        }
        is UIElementId -> {
          val currentIds = mutableListOf<UIElementId>(parentId)
          currentIds.add(UIElementId(currentControl.javaClass.simpleName))
          CompositeUIElementId(pathToChild = currentIds)
        }
        else -> {
          val currentIds = mutableListOf<UIElementId>(UIElementId(currentControl.javaClass.simpleName))
          CompositeUIElementId(ownerId = parentId, pathToChild = currentIds)
        }
      }

      // Saved on the Swing component so the id can be read back from the component later.
      this.putClientProperty("BE_CONTROL_HIERARCHY_ID", id)
      return id
    }

    // Looks up the Swing component inside the owning tool window whose BE control
    // carries the unique id stored as the last element of the path.
    fun ComponentId.tryGetControl(
      project: Project,
      model: UIAutomationInteractionModel,
      toolwindowModel: ToolWindowModel
    ): JComponent? {
      if (this !is CompositeUIElementId) return null

      val windowId = this.ownerId
      if (windowId !is ToolWindowComponentId) return null
      val wid = windowId.id

      val tw = ToolWindowManager.getInstance(project).getToolWindow(wid)
      tw ?: return null

      // The BE tool window must be known to the model, searched first among active windows and
      // then among available ones.
      val beToolWindow = model.activeToolWindows.find { it.controlId.value == wid }
                         ?: (toolwindowModel.availableToolWindows[wid] as? BeIdeaToolWindow)?.toolWindow
      beToolWindow ?: return null

      val result = UIUtil.uiTraverser(tw.component).find { c ->
        val beControls = ((c as? JComponent)?.getClientProperty("BE_CONTROL_MODELS") as? List<*>)
                         ?: return@find false

        // A component matches when any BE control attached to it has a unique id whose string
        // equals the id of the path's last element.
        return@find beControls.any {
          val control = it as? BeControl
          return@any control?.uniqueId?.valueOrNull?.toString() == pathToChild?.last()?.id
        }
      }

      return result as? JComponent
    }

    /**
     * Any other BePosition falls back to above.
     */
    fun BePosition.toBalloonPosition() =
      when (this) {
        BePosition.TOP -> Balloon.Position.above
        BePosition.LEFT -> Balloon.Position.atLeft
        BePosition.BOTTOM -> Balloon.Position.below
        BePosition.RIGHT -> Balloon.Position.atRight
        else -> Balloon.Position.above
      }

    /**
     * Null or any other position maps to TOP.
     */
    fun Balloon.Position?.toBePosition() =
      when (this) {
        Balloon.Position.above -> BePosition.TOP
        Balloon.Position.atLeft -> BePosition.LEFT
        Balloon.Position.atRight -> BePosition.RIGHT
        Balloon.Position.below -> BePosition.BOTTOM
        else -> BePosition.TOP
      }

    /**
     * Converts a scaled pixel value back to unscaled units; at scale 1.5, 30 becomes 20.
     */
    fun Int.descale() = this.toFloat().descale().roundToInt()

    private fun Float.descale() : Float {
      return this / JBUIScale.scale(1f)
    }

    /**
     * Clamps each coordinate into the rectangle's span; a point (150, 5) against rectangle (0, 0,
     * 100, 50) becomes (100, 5).
     */
    fun Point.fitTo(rectangle: Rectangle): Point {
      if (rectangle.contains(this)) return this

      val fittedX = min(max(this.x, rectangle.x), rectangle.x + rectangle.width)
      val fittedY = min(max(this.y, rectangle.y), rectangle.y + rectangle.height)
      return Point(fittedX, fittedY)
    }
  }
}
