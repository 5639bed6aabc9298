// Stand-in for the IDE host: a message dialog built step by step; with no window it is printed and answered with its first button
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project

abstract class MessageDialogBuilder<T : MessageDialogBuilder<T>>(protected val title: String, protected val message: String) {
  protected var yesText: String = "Yes"
  protected var noText: String = "No"

  @Suppress("UNCHECKED_CAST")
  fun yesText(text: String): T = also { yesText = text } as T

  @Suppress("UNCHECKED_CAST")
  fun noText(text: String): T = also { noText = text } as T

  class YesNo internal constructor(title: String, message: String) : MessageDialogBuilder<YesNo>(title, message) {
    /** True when the user chooses the yes button. */
    fun ask(project: Project?): Boolean =
      Messages.showDialog(project, message, title, arrayOf(yesText, noText), 0, null) == Messages.YES
  }

  companion object {
    @JvmStatic
    fun yesNo(title: String, message: String): YesNo = YesNo(title, message)
  }
}
