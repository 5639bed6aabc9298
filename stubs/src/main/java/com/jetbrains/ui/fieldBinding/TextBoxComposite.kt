// Stand-in for the IDE host (the Python plug-in): one text property shown by one of several fields at a time.
package com.jetbrains.ui.fieldBinding

import javax.swing.JComponent

class TextBoxComposite(private val add: (JComponent) -> Unit, private val remove: (JComponent) -> Unit) {
  private var active: JComponent? = null

  fun activate(component: JComponent) {
    active?.let(remove)
    add(component)
    active = component
  }
}
