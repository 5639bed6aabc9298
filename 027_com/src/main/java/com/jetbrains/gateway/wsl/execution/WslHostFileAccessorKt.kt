/*
 * Waits for a command to finish while line readers consume its stdout and stderr. The stderr lines
 * and their future are stored in the result's user data under parsedStderrStreamKey for later
 * readers. All readers are bound to one lifetime that ends when the wait returns or fails.
 */
package com.jetbrains.gateway.wsl.execution

import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithRawStreams
import com.jetbrains.gateway.ssh.deploy.ShellFacade
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.time.Duration

/**
 * A one-year bound makes the await effectively unlimited.
 */
private val maxWaitDuration = Duration.ofDays(365)

internal suspend fun waitForFinish(commandName: String, executionResult: CommandExecutionResultWithRawStreams) {
  val lt = LifetimeDefinition()
  try {
    val ltUnderDef = lt.lifetime

    val outputStreams = executionResult.extractStreams()
    // Stdout is consumed, but its lines are not kept.
    ShellFacade.generateLinesList(ltUnderDef, outputStreams.stdout, "$commandName stdOut")
    val (stderrLines, stderrFuture) =
      ShellFacade.generateLinesList(ltUnderDef, outputStreams.stderr, "$commandName stdErr")
    executionResult.userData.putUserData(
      ShellFacade.parsedStderrStreamKey,
      stderrLines to stderrFuture
    )

    // A false return means the command did not finish within the bound, so error throws
    // IllegalStateException.
    if (!executionResult.await(maxWaitDuration)) {
      error("Cannot await for command $commandName.")
    }
  }
  finally {
    // Ends the reader lifetime on both success and exception.
    lt.terminate()
  }
}
