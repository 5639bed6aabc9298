/*
 * Maps every Box.Filler to an empty BeSpacer, ignoring the filler's sizes, the tracking options
 * and the lifetime.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Box

class BoxFillerConverter : RdConverter<Box.Filler> {
  override fun convert(component: Box.Filler, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    return BeSpacer()
  }
}
