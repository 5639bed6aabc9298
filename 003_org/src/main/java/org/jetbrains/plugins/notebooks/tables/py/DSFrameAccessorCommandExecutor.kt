/*
 * Adapts a PyFrameAccessor to DSTableCommandExecutor. Table commands go to the accessor's
 * execTableCommand. Frame-change and session-stop events from the accessor are forwarded to the
 * registered session listeners. Every access to the listener list is synchronized on this executor
 * instance.
 */
package org.jetbrains.plugins.notebooks.tables.py

import com.jetbrains.python.debugger.PyDebuggerException
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.PyFrameListener
import com.jetbrains.python.debugger.pydev.TableCommandType
import com.jetbrains.python.debugger.pydev.tables.CommandOutputType
import com.jetbrains.python.debugger.pydev.tables.TableCommandParameters
import org.jetbrains.plugins.notebooks.tables.DSTableDataException
import org.jetbrains.plugins.notebooks.tables.api.DSSessionListener
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor

class DSFrameAccessorCommandExecutor(private val frameAccessor: PyFrameAccessor) : DSTableCommandExecutor {
  /**
   * Read and written only inside synchronized(this) blocks: here in add and remove, and in the
   * frame listener through the outer instance.
   */
  private val listeners = mutableListOf<DSSessionListener>()

  init {
    frameAccessor.addFrameListener(object : PyFrameListener {
      override fun frameChanged() {
        synchronized(this@DSFrameAccessorCommandExecutor) {
          // Iterating a copy lets a listener add or remove listeners during the callback without a
          // ConcurrentModificationException; the lock is reentrant, so the same thread may do so.
          listeners.toList().forEach { it.frameChanged() }
        }
      }

      override fun sessionStopped(communication: PyFrameAccessor?) {
        synchronized(this@DSFrameAccessorCommandExecutor) {
          listeners.toList().forEach { it.sessionStopped() }
        }
      }
    })
  }

  override val dataAccessorClass: Class<*> get() = frameAccessor.javaClass

  /**
   * When passed to composeCommand or getSliceCommand, false selects the bare expression (plus
   * start and end parameters for slices) rather than the Python wrapper.
   */
  override val isDisplaySupported: Boolean get() = false
  override fun executeCommand(commandText: String,
                              commandType: TableCommandType,
                              outputType: CommandOutputType,
                              commandParameters: TableCommandParameters?): String {
    try {
      // A null reply from the accessor becomes an empty string, so callers always get a non-null
      // String.
      return frameAccessor.execTableCommand(commandText, commandType, commandParameters) ?: ""
    } catch (e: PyDebuggerException) {
      // Debugger failures are rethrown as DSTableDataException carrying only the original message.
      throw DSTableDataException(e.message)
    }
  }

  override val isExecutionAvailable: Boolean get() = true

  /**
   * These two hooks do nothing for a frame accessor.
   */
  override fun notifyAsyncOutputLoaded() {}
  override fun restoreOutputWithoutTruncatedData() {}

  override fun addSessionListener(listener: DSSessionListener) {
    synchronized(this) {
      listeners.add(listener)
    }
  }

  override fun removeSessionListener(listener: DSSessionListener) {
    synchronized(this) {
      listeners.remove(listener)
    }
  }
}
