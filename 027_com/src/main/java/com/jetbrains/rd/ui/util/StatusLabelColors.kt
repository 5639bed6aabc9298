/*
 * Defines the theme-overridable background and foreground colours for the status badge's normal,
 * warning and danger looks. Each colour is looked up by a theme key and falls back to the given
 * value when the theme doesn't define it.
 */
package com.jetbrains.rd.ui.util

import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import java.awt.Color

object StatusLabelColors {
    /**
     * This fallback is a plain RGB value taken from the panel background, not a separate light and
     * dark pair.
     */
    val NormalBackground: JBColor = JBColor.namedColor("UnattendedHostStatus.normalBackground", JBColor.PanelBackground.rgb)
    /**
     * Each JBColor takes a light-theme and a dark-theme value. withAlpha with 0.7 gives 70%
     * opacity, so the panel colour partly shows through.
     */
    val WarningBackground: JBColor =
        JBColor.namedColor("UnattendedHostStatus.warningBackground", JBColor(ColorUtil.withAlpha(Color(0xF4AF3D), 0.7), ColorUtil.withAlpha(Color(0xF4AF3D), 0.7)))
    val DangerBackground: JBColor = JBColor.namedColor("UnattendedHostStatus.dangerBackground", JBColor(Color(0xE05555), ColorUtil.withAlpha(Color(0xE05555), 0.7)))
    val NormalForeground: JBColor = JBColor.namedColor("UnattendedHostStatus.normalForeground", JBColor(ColorUtil.withAlpha(Color(0xFFFFFF), 0.7), ColorUtil.withAlpha(Color(0xFFFFFF), 0.7)))
    /**
     * The only pair whose light and dark fallbacks differ in base colour.
     */
    val WarningForeground: JBColor = JBColor.namedColor("UnattendedHostStatus.warningForeground", JBColor(ColorUtil.withAlpha(Color(0x000000), 0.7), ColorUtil.withAlpha(Color(0xFFFFFF), 0.7)))
    val DangerForeground: JBColor = JBColor.namedColor("UnattendedHostStatus.dangerForeground", JBColor(ColorUtil.withAlpha(Color(0xFFFFFF), 0.7), ColorUtil.withAlpha(Color(0xFFFFFF), 0.7)))
}
