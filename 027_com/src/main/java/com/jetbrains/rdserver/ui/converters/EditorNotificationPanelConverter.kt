/*
 * Converts an editor notification panel into a panel-based control, coloured from the panel's
 * background settings. The control is hidden as collapsed whenever the Swing panel is invisible.
 * The control's hierarchy id is recorded on the Swing component before the control is recoloured.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.ui.EditorNotificationPanel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.withColor
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import java.awt.Color

class EditorNotificationPanelConverter : RdConverter<EditorNotificationPanel> {
    override fun convert(component: EditorNotificationPanel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
        var beControl = BeJPanel(trackOptions, lifetime).buildControl(component)

        // All three background sources are passed on, and withColor decides how they combine: the
        // optional override, the optional theme key and the always-present fallback colour.
        val colorOverride: Color? = component.overriddenBackgroundColor
        val colorKey: ColorKey? = component.backgroundColorKey
        val color: Color = component.fallbackBackgroundColor
        component.putClientProperty("BE_CONTROL_HIERARCHY_ID", BeUtil.getHierarchyId(beControl, beControl))

        beControl = beControl.withColor(color, colorKey, colorOverride)
        // Collapsed is used both for the initial state and for tracked changes, so visibility maps
        // the same way at build time and afterwards.
        ComponentConverterUtil.initDefaultProperties(beControl, component, ControlVisibility.Collapsed)
        ComponentPropertiesTrackerUtil.trackComponentVisibleProperty(component, trackOptions, beControl, lifetime, ControlVisibility.Collapsed)
        return beControl
    }
}
