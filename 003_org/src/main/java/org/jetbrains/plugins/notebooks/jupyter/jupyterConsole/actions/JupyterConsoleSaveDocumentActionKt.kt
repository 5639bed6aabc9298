/*
 * Provides a module-internal logger named after JupyterConsoleSaveDocumentAction. The save action
 * uses it to report failed writes.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.actions

import com.intellij.openapi.diagnostic.Logger

internal val LOG: Logger =
    Logger.getInstance(JupyterConsoleSaveDocumentAction::class.java)
