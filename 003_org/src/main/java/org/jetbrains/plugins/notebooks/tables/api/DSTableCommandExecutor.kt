/*
 * Runs table command text in a session and reports on that session. executeCommand sends text of a
 * given command type and output kind and returns the output as a string, and session listeners can
 * be added and removed.
 */
package org.jetbrains.plugins.notebooks.tables.api

import com.jetbrains.python.debugger.pydev.TableCommandType
import com.jetbrains.python.debugger.pydev.tables.CommandOutputType
import com.jetbrains.python.debugger.pydev.tables.TableCommandParameters
import org.jetbrains.plugins.notebooks.tables.DSTableDataException

interface DSTableCommandExecutor {
  val isDisplaySupported: Boolean
  val dataAccessorClass: Class<*>

  /**
   * Failures surface as DSTableDataException, and commandParameters defaults to null when a
   * command needs none.
   */
  @Throws(DSTableDataException::class)
  fun executeCommand(commandText: String,
                     commandType: TableCommandType,
                     outputType: CommandOutputType,
                     commandParameters: TableCommandParameters? = null): String

  val isExecutionAvailable: Boolean

  fun notifyAsyncOutputLoaded()

  fun addSessionListener(listener: DSSessionListener)

  fun removeSessionListener(listener: DSSessionListener)

  fun restoreOutputWithoutTruncatedData()
}
