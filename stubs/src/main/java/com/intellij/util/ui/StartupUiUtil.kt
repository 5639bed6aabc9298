// Stand-in for the IDE host: the look and feel in use (never Darcula here).
package com.intellij.util.ui

object StartupUiUtil {
  @JvmStatic
  val isUnderDarcula: Boolean
    get() = UIUtil.isUnderDarcula()
}
