/*
 * Shows a one-off popup balloon under a component, using the theme's validator error or warning
 * colours. Each call builds a new balloon and keeps no reference to it, so it stays until a click
 * outside hides it.
 */
package org.jetbrains.plugins.notebooks.jupyter.ui

import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.PositionTracker
import java.awt.Component
import java.awt.Point
import javax.swing.JLabel
import javax.swing.UIManager

fun showBalloon(component: Component, text: String, style: BalloonStyle) {
  val content = JLabel()

  val (borderColor, fillColor) = when (style) {
    BalloonStyle.ERROR -> JBUI.CurrentTheme.Validator.errorBorderColor() to JBUI.CurrentTheme.Validator.errorBackgroundColor()
    BalloonStyle.WARNING -> JBUI.CurrentTheme.Validator.warningBorderColor() to JBUI.CurrentTheme.Validator.warningBackgroundColor()
  }
  val balloonBuilder = JBPopupFactory.getInstance()
    .createBalloonBuilder(content)
    .setBorderInsets(UIManager.getInsets("Balloon.error.textInsets"))
    .setBorderColor(borderColor)
    .setFillColor(fillColor)
    .setHideOnClickOutside(true)
    .setHideOnFrameResize(false)
  content.text = text
  val balloon = balloonBuilder.createBalloon()
  // The tracker anchors the balloon at the middle of the component's bottom edge. For a 200x30
  // component that is point (100, 30), relative to the component.
  balloon.show(object : PositionTracker<Balloon>(component) {
    override fun recalculateLocation(balloon: Balloon): RelativePoint =
      RelativePoint(component, Point(component.width / 2, component.height))
  }, Balloon.Position.below)
}
