/*
 * Chooses the tabs handler by whether the tabs presentation hides its tab headers. The hidden-tabs
 * handler is used when headers are hidden, and the regular handler otherwise.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.tabs.JBTabs
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

class JBTabsConverter : RdConverter<JBTabs> {
  override fun convert(component: JBTabs, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    return if (component.presentation.isHideTabs)
      BeHiddenJBTabsHandler(component, trackOptions, lifetime).beControl
    else
      BeJBTabsHandler(component, trackOptions, lifetime).control
  }
}
