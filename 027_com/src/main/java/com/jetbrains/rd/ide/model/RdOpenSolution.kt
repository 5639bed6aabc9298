package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/**
 * Opens a solution on the client from its description (for a host's project, an [RdCodeWithMeProject]). No wire marshaller:
 * nothing here sends a solution.
 */
class RdOpenSolution (
    override val description: RdSolutionDescription,
    val forceOpenInNewFrame: Boolean
) : RdSolutionOpenStrategy() {
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdOpenSolution (")
        printer.indent {
            print("description = "); description.print(printer); println()
            print("forceOpenInNewFrame = "); forceOpenInNewFrame.print(printer); println()
        }
        printer.print(")")
    }
}
