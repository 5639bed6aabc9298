/*
 * Supplies the module-internal logger used by JupyterConsoleView for errors.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

internal val LOG: Logger = logger<JupyterConsoleView>()
