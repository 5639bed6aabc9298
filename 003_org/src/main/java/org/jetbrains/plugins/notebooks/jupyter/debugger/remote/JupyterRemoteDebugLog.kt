/*
 * Gives every class in this package one logger named after the package.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

import com.intellij.openapi.diagnostic.Logger

object JupyterRemoteDebugLog {
  val LOG = Logger.getInstance(this::class.java.`package`.name)
}
