// Stand-in for the IDE host (JS debugger framework): asks which of several debuggees to attach to.
package org.jetbrains.debugger.connection

import com.intellij.ui.ColoredListCellRenderer
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.concurrency.resolvedPromise

/** There is no one to ask here: a single debuggee, or the selected one, is taken. */
fun <T> chooseDebuggee(targets: Collection<T>, selectedIndex: Int, renderer: (T, ColoredListCellRenderer.KotlinFriendlyColoredListCellRenderer<*>) -> Unit): Promise<T> {
  return when {
    targets.size == 1 -> resolvedPromise(targets.first())
    selectedIndex in targets.indices -> resolvedPromise(targets.elementAt(selectedIndex))
    else -> rejectedPromise("No debuggee chosen")
  }
}
