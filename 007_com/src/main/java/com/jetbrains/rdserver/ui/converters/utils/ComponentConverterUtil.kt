/*
 * Copies the state of Swing components onto BeControl models: visibility, enabled state,
 * focusability, tooltip, borders and size constraints. The withBorder and withSizeConstraints
 * extensions first check a conversion context to decide whether to act. When they skip, they
 * return the receiver unchanged. Borders become either a BeTitledBorder or a margin built from the
 * border's insets. Margins from JBInsets are descaled through BeUtil first, while plain Insets are
 * used as given.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import java.awt.Component
import java.awt.Dimension
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JTree

object ComponentConverterUtil {
  
  /**
   * The invisibleState parameter lets callers choose what a hidden Swing component maps to, for
   * example collapsed instead of the default Hidden.
   */
  fun BeControl.initDefaultProperties(component: JComponent, invisibleState: ControlVisibility = ControlVisibility.Hidden) {
    visible.set(getControlVisibility(component, invisibleState))
    enabled.set(component.isEnabled)
    focusable.set(component.isFocusable)
    tooltip.set(component.toolTipText)
  }
  
  fun getControlVisibility(component: JComponent, invisibleState: ControlVisibility = ControlVisibility.Hidden): ControlVisibility {
    return if (component.isVisible) ControlVisibility.Visible else invisibleState
  }
  
  fun Insets.isEmpty(): Boolean {
    return this.left == 0 && this.top == 0 && this.right == 0 && this.bottom == 0
  }
  
  
  fun BeControl.withMargin(insets: Insets): BeControl {
    // All-zero insets add nothing, so the receiver is returned without a margin wrapper.
    return if (insets.isEmpty()) {
      this
    } else {
      this.withMargin {
        // Only JBInsets sides go through BeUtil.descale; the sides of plain Insets reach margin
        // unchanged.
        if (insets is JBInsets) {
          return@withMargin margin(BeUtil.descale(insets.left),
                                   BeUtil.descale(insets.top),
                                   BeUtil.descale(insets.right),
                                   BeUtil.descale(insets.bottom))
        }
        else {
          return@withMargin margin(insets.left, insets.top, insets.right, insets.bottom)
        }
      }
    }
  }
  
  /**
   * Unlike withMargin, this never descales, even for JBInsets, and zero insets still produce a
   * margin.
   */
  fun Insets.toBeMargin(): BeMargin {
    return BeMarginsBuilder().margin(this.left, this.top, this.right, this.bottom)
  }
  
  fun String.toBeLabel(): BeLabel {
    val label = BeLabel(false)
    label.text.set(this@toBeLabel)
    return label
  }
  
  /**
   * ActionToolbar is tested first, so a toolbar always keeps its border. Editor components never
   * keep theirs, and a JTree skips its border only inside the SCROLL_PANE context.
   */
  private fun doNotConvertBorder(component: Component, conversionContext: BeConversionContext): Boolean {
    if (component is ActionToolbar) {
      return false
    }
    
    if (component is EditorComponentImpl) {
      return true
    }
    
    if (component is JTree) {
      if (conversionContext == BeConversionContext.SCROLL_PANE) {
        return true
      }
    }
    
    return false
  }
  
  @Suppress("UnstableApiUsage")
  fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
    if (doNotConvertBorder(component, conversionContext)) {
      return this
    }
    
    // A component without a border has nothing to convert.
    val border = component.border ?: return this
    // For a titled border, the left inside inset becomes the title indent and the outside insets
    // become the margin. For example, an insideInsets.left of 20 gives an indent of 20.
    if (border is IdeaTitledBorder) {
      val title = border.title
      val indent = border.insideInsets.left
      val outsideInsets = border.outsideInsets
      return withBorder(BeTitledBorder(title, indent, outsideInsets.toBeMargin()))
    }
    
    if (border is NamedBorder) {
      // Status bar widget borders, matched by name, are dropped rather than turned into margins.
      if (border.name == JBUI.CurrentTheme.StatusBar.Widget.borderName()
       || border.name == JBUI.CurrentTheme.StatusBar.Widget.iconBorderName()
      ) {
        return this
      }
    }
    
    // Any other border contributes only its insets for this component, passed through withMargin
    // so zero insets are skipped.
    return withMargin(border.getBorderInsets(component))
  }
  
  /**
   * Size constraints are converted only in the POPUP context.
   */
  private fun shouldConvertSizeConstraints(conversionContext: BeConversionContext): Boolean {
    return when (conversionContext) {
      BeConversionContext.POPUP -> true
      else -> false
    }
  }
  
  fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
    // A dimension counts only when both width and height are positive, so a 0x50 size is not
    // copied.
    fun Dimension.isNotEmpty(): Boolean = width > 0 && height > 0
    
    if (!shouldConvertSizeConstraints(conversionContext)) {
      return this
    }
    var control = this
    // Only explicitly set sizes are copied. Each step wraps the previous control, so preferred,
    // maximum and minimum sizes are applied in that order.
    if (component.isPreferredSizeSet && component.preferredSize.isNotEmpty()) {
      control = control.withPreferredSize(component.preferredSize.width, component.preferredSize.height)
    }
    
    if (component.isMaximumSizeSet && component.maximumSize.isNotEmpty()) {
      control = control.withMaxSize(component.maximumSize.width, component.maximumSize.height)
    }
    
    if (component.isMinimumSizeSet && component.minimumSize.isNotEmpty()) {
      control = control.withMinSize(component.minimumSize.width, component.minimumSize.height)
    }
    
    return control
  }
  
}
