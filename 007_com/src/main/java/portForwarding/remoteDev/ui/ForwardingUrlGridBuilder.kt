/*
 * A grid-building callback whose body adds nothing to the horizontal grid.
 */
package portForwarding.remoteDev.ui

import com.jetbrains.rd.ui.bedsl.dsl.HorizontalGridBuilder

internal object ForwardingUrlGridBuilder : (HorizontalGridBuilder) -> Unit {
    override fun invoke(horizontalGrid: HorizontalGridBuilder) {
    }
}
