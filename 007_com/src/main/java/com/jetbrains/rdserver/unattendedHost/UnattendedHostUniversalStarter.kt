/*
 * Starts an unattended remote host, then hands control to another application starter picked from
 * the command line. premain and start each run the matching UnattendedStarterUtil step first. They
 * then drop the first argument, strip remote-dev arguments and take the delegate from the first
 * remaining argument. External command lines are cleaned the same way before they go to
 * CommandLineProcessor.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.ide.findStarter
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.settings.Defaults
import com.jetbrains.rdserver.settings.Port
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal open class UnattendedHostUniversalStarter : ModernApplicationStarter() {
  open val defaultPort: Port = Defaults.defaultPort

  /**
   * For args [a, b, c], a is always dropped, and b and c stay unless stripRemoteDevArguments
   * removes them.
   */
  private fun getCleanedArguments(args: List<String>): List<String> =
    UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1)).toList()

  /**
   * An empty list, or a name for which findStarter returns null, yields a new IdeStarter.
   */
  private fun getDelegateStarter(args: List<String>): ApplicationStarter =
    args.getOrNull(0)?.let { findStarter(it) } ?: IdeStarter()

  override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()
    val cleanedArgs = getCleanedArguments(args)
    val delegateStarter = getDelegateStarter(cleanedArgs)
    delegateStarter.premain(cleanedArgs)
  }

  /**
   * Subclass hook that does nothing by default; it runs after host setup and before the delegate
   * is chosen.
   */
  open suspend fun beforeDelegatingInStart(args: List<String>) {}

  override suspend fun start(args: List<String>) {
    // Host setup gets the arguments before the remote-dev arguments are stripped.
    UnattendedStarterUtil.start(defaultPort, args.drop(1))

    val cleanedArgs = getCleanedArguments(args)
    beforeDelegatingInStart(cleanedArgs)
    val delegateStarter = getDelegateStarter(cleanedArgs)
    // Modern starters run their own suspending start; other starters have main run in a context
    // chosen from requiredModality.
    if (delegateStarter is ModernApplicationStarter) {
      delegateStarter.start(cleanedArgs)
    }
    else {
      // 2: run on EDT under any modality, 3: keep the caller's context, otherwise plain EDT
      val context: CoroutineContext = when (delegateStarter.requiredModality) {
        2 -> Dispatchers.EDT + ModalityState.any().asContextElement()

        3 -> EmptyCoroutineContext

        else -> Dispatchers.EDT
      }
      withContext(context) {
        delegateStarter.main(cleanedArgs)
      }
    }
  }

  override val isHeadless: Boolean = false
  override fun canProcessExternalCommandLine(): Boolean {
    return true
  }

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val cleanedArgs = getCleanedArguments(args)
    return CommandLineProcessor.processExternalCommandLine(cleanedArgs, currentDirectory).future.await()
  }
}
