/*
 * Builds short labels for pandas, numpy, list and polars values from each value's qualified type
 * and shape. customize writes such a label as the value text of the value's first tree node.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.jetbrains.python.debugger.PyDebugValue

object JupyterInlineValueCustomizer {

  fun customize(value: PyDebugValue) {
    // Returns without change if the first node is not an XValueNodeImpl; no label also means no
    // change.
    val firstValueNode = value.valueNodes.first() as? XValueNodeImpl ?: return

    getTextForValue(value)?.let {
      firstValueNode.setPresentation(firstValueNode.icon, null, it, value.isContainer)
    }
  }

  /**
   * Exact type names are checked first, then polars types by prefix and suffix. For example,
   * "polars.dataframe.frame.DataFrame" gives "polars DataFrame " followed by the shape, and
   * "builtins.dict" gives null.
   */
  fun getTextForValue(value: PyDebugValue): String? {
    value.qualifiedType?.let {
      when (it) {
        "pandas.core.frame.DataFrame" -> return "pandas DataFrame ${value.shape}"
        "pandas.core.series.Series" -> return "pandas Series ${value.shape}"
        "numpy.ndarray" -> return "ndarray ${value.shape}"
        "builtins.list" -> return "list (${value.shape})"
      }
    }

    return value.qualifiedType?.let {
      when {
        it.startsWith("polars") && it.endsWith("DataFrame") -> "polars DataFrame ${value.shape}"
        it.startsWith("polars") && it.endsWith("Series") -> "polars Series ${value.shape}"
        else -> null
      }
    }
  }
}
