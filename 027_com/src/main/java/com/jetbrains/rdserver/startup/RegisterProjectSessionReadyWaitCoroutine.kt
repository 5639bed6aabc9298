/*
 * Suspends until the solution lifecycle's readyForExtsRegistration flag next becomes true, then
 * returns that value.
 */
package com.jetbrains.rdserver.startup

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.threading.coroutines.nextTrueValue

internal class RegisterProjectSessionReadyWaitCoroutine(
  private val solution: Solution,
) {
  suspend operator fun invoke(): Boolean {
    return solution.solutionLifecycle.readyForExtsRegistration.nextTrueValue()
  }
}
