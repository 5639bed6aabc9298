/*
 * Logs each created debug_this_thread message at debug level through the remote-debug logger.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

internal object DebugThisThreadLogger : (String) -> kotlin.Unit {
  override fun invoke(message: String) {
    JupyterRemoteDebugLog.LOG.debug("Created 'debugpy.debug_this_thread()' message: $message.")
  }
}
