// Stand-in for the IDE host (JS debugger framework): the result of an evaluation.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

class EvaluateResult(val value: Value, val wasThrown: Boolean = false)
