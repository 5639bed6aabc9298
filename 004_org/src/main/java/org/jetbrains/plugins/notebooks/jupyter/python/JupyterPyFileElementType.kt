/*
 * Gives that dialect its own Python file element type, with a separate external ID.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.jetbrains.python.psi.PyFileElementType

object JupyterPyFileElementType : PyFileElementType(JupyterPyDialect) {
  override fun getExternalId(): String {
    return "JupyterPyFile"
  }
}
