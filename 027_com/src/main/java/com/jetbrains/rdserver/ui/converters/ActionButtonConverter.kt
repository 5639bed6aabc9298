/*
 * Mirrors a Swing component's help tooltip into the customTooltip property of a backend action
 * model. It pushes the current tooltip once, then again on every "JComponent.helpTooltip" property
 * change seen by the tracker during the lifetime.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.ide.HelpTooltip
import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.rd.ui.bedsl.dsl.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import java.beans.PropertyChangeEvent
import javax.swing.JComponent

internal fun trackComponentHelpTooltip(component: JComponent, trackOptions: TrackOptions, beControl: BeBackendIdeAction, lifetime: Lifetime) {
  ComponentPropertiesTrackerUtil.trackComponentProperties(component, trackOptions, lifetime) { event: PropertyChangeEvent ->
    if (event.propertyName == "JComponent.helpTooltip") {
      beControl.customTooltip.set(HelpTooltip.getTooltipFor(component)?.run { this.toModel(lifetime) })
    }
  }
  // Sets the value present now, because property-change events only report later changes.
  beControl.customTooltip.set(HelpTooltip.getTooltipFor(component)?.run { this.toModel(lifetime) })
}
