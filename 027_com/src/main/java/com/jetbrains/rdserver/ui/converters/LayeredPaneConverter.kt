/*
 * Converts a layered pane inside a dynamic container that rebuilds it through convertLayeredPane.
 * A JBLayeredPane in full-overlay layout stacks all its visible children on top of each other.
 * Every other pane converts only the children of its default layer.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.components.JBLayeredPane
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLayeredPane
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.FlowLayout
import javax.swing.JLayeredPane

class LayeredPaneConverter : RdConverter<JLayeredPane> {
  override fun convert(component: JLayeredPane, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    return createDynamicContainer(component, trackOptions, lifetime, ::convertLayeredPane)
  }

  internal fun convertLayeredPane(component: JLayeredPane, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    if (component !is JBLayeredPane || !component.isFullOverlayLayout) {
      // regular layered pane
      return convertDefaultLayer(component, trackOptions, lifetime)
    }
    return convertFullyOverlaidPane(component, trackOptions, lifetime)
  }

  private fun convertDefaultLayer(component: JLayeredPane, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // Children in any layer other than the default one are dropped.
    val children = component.getComponentsInLayer(JLayeredPane.DEFAULT_LAYER).asList()
    return when {
      // wrap them into one pane and hope for the best
      component.layout != null -> BeJPanel(trackOptions, lifetime).buildControl(children, component.layout!!)

      // Reached only when the pane has no layout. In that case two or more children are laid out
      // with a FlowLayout.
      children.size > 1 -> BeJPanel(trackOptions, lifetime).buildControl(children, FlowLayout())

      // one component - preserve it
      children.size == 1 -> children.single().toBeModel(trackOptions, lifetime)

      // no components
      else -> BeSpacer()
    }
  }

  private fun convertFullyOverlaidPane(component: JLayeredPane, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // Takes children from every layer, unlike the default-layer path.
    val children = component.components
    // Invisible children are removed before counting. For example, three children with only one
    // visible return that child's model unwrapped.
    val beModels = children.filter { it.isVisible }.map { it.toBeModel(trackOptions, lifetime) }
    return when (beModels.size) {
      // no components
      0 -> BeSpacer()
      // one component - preserve it
      1 -> beModels.single()
      else -> BeLayeredPane(beModels)
    }
  }
}
