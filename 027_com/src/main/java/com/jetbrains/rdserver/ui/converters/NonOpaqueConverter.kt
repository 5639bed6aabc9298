/*
 * Builds the panel like any other panel and then forces opacity 0, so it stays transparent
 * whatever the component's opaque flag says.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.components.panels.NonOpaquePanel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.withOpacity
import com.jetbrains.rd.util.lifetime.Lifetime

class NonOpaqueConverter : RdConverter<NonOpaquePanel> {
  override fun convert(component: NonOpaquePanel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    return BeJPanel(trackOptions, lifetime)
        .buildControl(component)
        .withOpacity(0f)
  }
}
