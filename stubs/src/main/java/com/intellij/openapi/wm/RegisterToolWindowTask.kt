// Stand-in for the IDE host: what a tool window is registered with at run time.
package com.intellij.openapi.wm

data class RegisterToolWindowTask(
  val id: String,
  val anchor: ToolWindowAnchor = ToolWindowAnchor.LEFT,
  val canCloseContent: Boolean = true,
)
