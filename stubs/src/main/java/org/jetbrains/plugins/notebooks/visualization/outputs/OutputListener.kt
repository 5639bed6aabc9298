// Stand-in for the IDE host: listens to notebook outputs being created and resized (the notebooks visualization module).
package org.jetbrains.plugins.notebooks.visualization.outputs

import com.intellij.openapi.editor.Editor
import com.intellij.util.messages.Topic

interface OutputListener {
  fun beforeOutputCreated(editor: Editor, line: Int) {}

  fun outputCreated(editor: Editor, line: Int) {}

  fun outputSizeUpdated(editor: Editor, line: Int?) {}
}

@JvmField
val OUTPUT_LISTENER: Topic<OutputListener> = Topic("notebook output listener", OutputListener::class.java)
