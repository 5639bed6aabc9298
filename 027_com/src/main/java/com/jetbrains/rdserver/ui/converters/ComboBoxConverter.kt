/*
 * Converts an IDE ComboBox through the generic JComboBox converter. When the box uses its
 * preferred size as its minimum, the control's maximum width is capped at that preferred width, so
 * a preferred width of 180 gives a maximum of 180.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.util.lifetime.Lifetime

class ComboBoxConverter<T> : RdConverter<ComboBox<T>> {
  override fun convert(component: ComboBox<T>, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    val comboBox = JComboBoxConverter<T>().convert(component, trackOptions, lifetime)
    if (component.isUsePreferredSizeAsMinimum) {
      return comboBox.withMaxSize(component.preferredSize.width)
    }
    return comboBox
  }
}
