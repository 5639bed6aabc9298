/*
 * Shows a popup with one integer field that asks how many items to produce, starting at 10 and
 * limited to 1..maxCount. showPopup builds and stores the popup. Enter closes it with OK, which
 * triggers okHandler, but only when the text parses into that range. The caller then reads the
 * number back through getDataCount.
 */
package com.jetbrains.test.ide.datagen.generators.multiple

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Pair
import com.intellij.ui.components.fields.IntegerField
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.test.ide.datagen.DatagenBundle
import java.awt.event.ActionListener
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

class CountDataPopupComponent(private val maxCount: Int) {
  private val countTextField: IntegerField = IntegerField().apply {
    value = 10
    minValue = 1
    maxValue = maxCount
  }
  private var popup: JBPopup? = null

  /**
   * Parses the raw field text, so non-numeric text throws NumberFormatException.
   */
  fun getDataCount() = Integer.parseInt(countTextField.text)

  fun showPopup(editor: Editor, okHandler: Runnable) {
    val panel = BorderLayoutPanel()
    panel.addToCenter(countTextField)
    popup = PopupFactoryImpl.getInstance().createComponentPopupBuilder(panel, countTextField).setRequestFocus(true)
        .setTitle(DatagenBundle.message("test.data.generator.multiple.popup.rows.title")).setOkHandler(okHandler)
        .setKeyboardActions(mutableListOf(Pair(ActionListener {
          val dataCount = countTextField.text.toIntOrNull()
          // Out-of-range or non-numeric input, such as 0, leaves the popup open.
          if (dataCount != null && dataCount in 1..maxCount) {
            closeOk()
          }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)))).createPopup()
    popup?.showInBestPositionFor(editor)
  }

  private fun closeOk() {
    popup?.closeOk(null)
  }
}
