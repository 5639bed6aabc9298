/*
 * Turns a group header separator into a header control that carries the same caption.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.GroupHeaderSeparator
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.HeaderStyle
import com.jetbrains.rd.ui.bedsl.dsl.header
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil

class GroupHeaderSeparatorConverter : RdConverter<GroupHeaderSeparator> {
  override fun convert(component: GroupHeaderSeparator, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // A hidden line turns the header into bold text. Otherwise it is drawn as a separator.
    val beHeader = header(
        title = component.caption,
        style = if (component.isHideLine) HeaderStyle.BOLD else HeaderStyle.SEPARATOR
    )
    ComponentConverterUtil.initDefaultProperties(beHeader, component);
    return beHeader
  }
}
