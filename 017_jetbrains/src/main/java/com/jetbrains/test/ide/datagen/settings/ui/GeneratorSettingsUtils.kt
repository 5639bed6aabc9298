/*
 * Helpers for settings UI code. One extension calls an action with the text component on every
 * insert, remove or attribute change of its document. The other wraps a lambda in a queue Update
 * keyed by an identity.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/**
 * Returns the receiver so the call can be chained while building the component.
 */
fun <T : JTextComponent> T.onDocumentUpdate(action: (JTextComponent) -> Unit): T {
  document.addDocumentListener(ValueChangedListener(this, action))
  return this
}

/**
 * The queue merges pending updates with equal identity, so rapid repeated calls with one key run
 * the function once.
 */
fun MergingUpdateQueue.update(identity: Any, function: () -> Unit) {
  queue(object : Update(identity) {
    override fun run() {
      function()
    }
  })
}

private class ValueChangedListener(
  private val textField: JTextComponent,
  private val function: (JTextComponent) -> Unit
) : DocumentListener {
  override fun insertUpdate(e: DocumentEvent?) {
    function(textField)
  }

  override fun removeUpdate(e: DocumentEvent?) {
    function(textField)
  }

  override fun changedUpdate(e: DocumentEvent?) {
    function(textField)
  }

}
