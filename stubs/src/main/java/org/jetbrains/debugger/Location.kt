// Stand-in for the IDE host (JS debugger framework): a place in a script.
package org.jetbrains.debugger

import com.intellij.util.Url

class Location(val url: Url, val line: Int, val column: Int = -1) {
  var script: Script? = null
}
