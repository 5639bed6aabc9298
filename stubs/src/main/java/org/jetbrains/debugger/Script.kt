// Stand-in for the IDE host (JS debugger framework): a script loaded in a VM.
package org.jetbrains.debugger

import com.intellij.util.Url

interface Script {
  enum class Type { NATIVE, NORMAL }

  val type: Type
  val url: Url
}

abstract class ScriptBase(override val type: Script.Type, override val url: Url, val line: Int, val column: Int, val endLine: Int) : Script
