/*
 * Binds the Jupyter Python dialect to a Python file element type.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.jetbrains.python.psi.PyFileElementType

object JupyterPyFileElementType : PyFileElementType(JupyterPyDialect) {
    override fun getExternalId(): String = "JupyterPyFile"
}
