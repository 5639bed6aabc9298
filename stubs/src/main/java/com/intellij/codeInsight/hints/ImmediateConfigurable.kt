// Stand-in for the IDE host: the settings panel of an inlay hints provider.
package com.intellij.codeInsight.hints

import javax.swing.JComponent

interface ImmediateConfigurable {
  fun createComponent(listener: ChangeListener): JComponent

  val mainCheckboxText: String
    get() = ""

  val cases: List<Case>
    get() = emptyList()

  class Case(val name: String, val id: String, var value: Boolean)
}
