/*
 * Converts a Swing panel through BeJPanel. When component change tracking is on, the panel is
 * wrapped in a dynamic grid that rebuilds it with convertPanel.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.withOpacity
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JPanel

class JPanelConverter : RdConverter<JPanel> {
  override fun convert(component: JPanel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // Without change tracking, the panel is built once and its opacity is not adjusted.
    if (!trackOptions.componentChangeTrack) {
      return convertPanel(component, trackOptions, lifetime)
    }
    val beComponent = createDynamicGrid(component, trackOptions, lifetime, ::convertPanel)
    // only opaque panels in the default context get a solid background
    return if (component.isOpaque && trackOptions.conversionSettings.conversionContext == BeConversionContext.DEFAULT)
      beComponent.withOpacity(1.0f)
    else
      beComponent
  }

  /**
   * Passed as the rebuild function to the dynamic grid, as well as used for the one-off build.
   */
  internal fun convertPanel(component: JPanel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    return BeJPanel(trackOptions, lifetime).buildControl(component)
  }
}
