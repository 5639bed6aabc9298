// Stand-in for the IDE host: what a tool window is registered with at run time.
package com.intellij.openapi.wm

data class RegisterToolWindowTask(
  val id: String,
  val anchor: ToolWindowAnchor = ToolWindowAnchor.LEFT,
  val canCloseContent: Boolean = true,
  val icon: javax.swing.Icon? = null,
  val stripeTitle: java.util.function.Supplier<String>? = null,
  val canWorkInDumbMode: Boolean = true,
)
