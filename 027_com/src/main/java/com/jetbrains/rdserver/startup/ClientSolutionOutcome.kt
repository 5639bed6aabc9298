/*
 * Models a solution outcome as a Published value carrying a Solution or a Rejected value carrying
 * a reason.
 */
package com.jetbrains.rdserver.startup

import com.jetbrains.rd.ide.model.Solution

sealed interface ClientSolutionOutcome {
  data class Published(val solution: Solution) : ClientSolutionOutcome
  data class Rejected(val reason: String) : ClientSolutionOutcome
}
