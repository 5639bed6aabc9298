/*
 * Declares a language dialect based on Python, displayed to users as Jupyter Python.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.Language
import com.jetbrains.python.PythonLanguage

object JupyterPyDialect : Language(PythonLanguage.getInstance(), "JupyterPython") {
    override fun getDisplayName(): String = "Jupyter Python"
}
