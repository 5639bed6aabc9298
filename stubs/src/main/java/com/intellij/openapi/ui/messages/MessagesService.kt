// Stand-in for the IDE host: shows message dialogs (none is shown here; the first option is answered).
package com.intellij.openapi.ui.messages

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DoNotAskOption
import javax.swing.Icon

interface MessagesService {
  fun showMessageDialog(
    project: Project?,
    parentComponent: java.awt.Component? = null,
    message: String?,
    title: String?,
    options: Array<String>,
    defaultOptionIndex: Int = 0,
    focusedOptionIndex: Int = -1,
    icon: Icon?,
    doNotAskOption: DoNotAskOption?,
    alwaysUseIdeaUI: Boolean = false,
    helpId: String? = null,
  ): Int = defaultOptionIndex

  companion object {
    private val instance = object : MessagesService {}

    @JvmStatic
    fun getInstance(): MessagesService = instance
  }
}
