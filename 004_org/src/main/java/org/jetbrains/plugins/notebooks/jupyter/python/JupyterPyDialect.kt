/*
 * Declares a language derived from Python with its own ID, while still displaying the name Python.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.Language
import com.jetbrains.python.PythonLanguage

object JupyterPyDialect : Language(PythonLanguage.getInstance(), "JupyterPython") {
  override fun getDisplayName(): String {
    return "Python"
  }
}
