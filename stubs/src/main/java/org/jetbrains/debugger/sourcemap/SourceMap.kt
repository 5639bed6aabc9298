// Stand-in for the IDE host (JS debugger framework): a source map.
package org.jetbrains.debugger.sourcemap

import com.intellij.util.Url

interface SourceMap {
  val sources: Array<Url>
}
