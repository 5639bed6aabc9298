/*
 * Converts a Swing Box into a panel control built from its children and its layout. When
 * component-change tracking is on, the panel is produced through createDynamicGrid, with
 * convertPanel as its builder.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Box

class BoxConverter : RdConverter<Box> {
  override fun convert(component: Box, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    return when {
      trackOptions.componentChangeTrack -> createDynamicGrid(component, trackOptions, lifetime, ::convertPanel)
      else -> convertPanel(component, trackOptions, lifetime)
    }
  }

  private fun convertPanel(component: Box, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    val beJPanel = BeJPanel(trackOptions, lifetime)
    return beJPanel.buildControl(component.components.asList(), component.layout)
  }
}
