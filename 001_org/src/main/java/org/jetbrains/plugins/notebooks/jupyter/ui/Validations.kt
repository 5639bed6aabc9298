/*
 * Validation helpers for Swing inputs. One hooks a combo box so that a warning balloon and outline
 * follow a check supplied by the caller. The other builds a callback that checks a text field
 * holds an integer within a numeric range. The combo box hook keeps its single balloon in a
 * captured variable shared by both of its listeners.
 */
package org.jetbrains.plugins.notebooks.jupyter.ui

import com.intellij.ide.ui.UINumericRange
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.ui.JBUI
import java.awt.Point
import java.awt.event.HierarchyEvent
import javax.swing.JLabel
import javax.swing.UIManager
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

fun <T> ComboBox<T>.installBalloonValidation(callback: (ComboBox<T>) -> ValidationInfo?) {
  val content = JLabel()
  val builder = JBPopupFactory.getInstance()
    .createBalloonBuilder(content)
    .setBorderInsets(UIManager.getInsets("Balloon.error.textInsets"))
    .setBorderColor(JBUI.CurrentTheme.Validator.warningBorderColor())
    .setFillColor(JBUI.CurrentTheme.Validator.warningBackgroundColor())
    .setHideOnClickOutside(true)
    .setHideOnFrameResize(false)
  // Holds the balloon now on screen, or null. doValidate only updates its text while a message
  // persists, and creates a new balloon only when this is null or already disposed.
  var balloon: Balloon? = null

  fun doValidate() {
    val validationResult = callback(this)?.message
    if (validationResult == null) {
      putClientProperty("JComponent.outline", null)
      balloon?.hide()
      balloon = null
    }
    else {
      content.text = validationResult
      putClientProperty("JComponent.outline", "warning")
      if (balloon == null || balloon!!.isDisposed) {
        balloon = builder.createBalloon()
        balloon!!.show(RelativePoint(this@installBalloonValidation, Point(width / 2, height)), Balloon.Position.below)
      }
    }
  }

  addHierarchyListener {
    // Validates only when the combo box becomes showing. The check is deferred with invokeLater in
    // the current modality, so it runs after the hierarchy event has been handled.
    if ((it.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong()) != 0L && isShowing) {
      ApplicationManager.getApplication().invokeLater({ doValidate() }, ModalityState.current())
    }
  }

  addItemListener {
    doValidate()
  }
}

fun <T : JBTextField> createNumericRangeValidationCallback(range: UINumericRange, fieldName: String): ValidationInfoBuilder.(T) -> ValidationInfo? = {
  if (!it.isEnabled) {
    null
  }
  else {
    // Disabled or blank fields count as valid. With range 1..100, "0" gives the gte message, "150"
    // gives the lte message, and "abc" or "1.5" fail toInt and give the must-be-number message.
    val p = it.text.trim()
    if (p.isEmpty()) {
      null
    }
    else {
      try {
        val v = p.toInt()
        if (v < range.min) {
          ValidationInfo(JupyterBundle.message("jupyter.validation.gte", fieldName, range.min))
        }
        else if (v > range.max) {
          ValidationInfo(JupyterBundle.message("jupyter.validation.lte", fieldName, range.max))
        }
        else null
      }
      catch (e: NumberFormatException) {
        ValidationInfo(JupyterBundle.message("jupyter.validation.must.be.number", fieldName))
      }
    }
  }
}
