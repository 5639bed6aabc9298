/*
 * Maps a Swing separator to a separator control with matching orientation.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSeparator
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JSeparator
import javax.swing.SwingConstants

class JSeparatorConverter : RdConverter<JSeparator> {
  override fun convert(component: JSeparator, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // Any orientation value other than HORIZONTAL becomes vertical.
    return BeSeparator(if (component.orientation == SwingConstants.HORIZONTAL) GridOrientation.Horizontal else GridOrientation.Vertical)
  }
}
