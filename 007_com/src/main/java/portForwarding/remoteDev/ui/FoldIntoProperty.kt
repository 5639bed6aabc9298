/*
 * Folds the current values of several optional property views into one result and writes it into a
 * target property.
 */
package portForwarding.remoteDev.ui

import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.OptProperty

internal class FoldIntoProperty(private val values: Iterable<IOptPropertyView<*>>, private val initial: Any, private val property: OptProperty<Any>, private val func: (Any, Any?) -> Any) : (Any) -> Unit {
    /**
     * The input is ignored; each call restarts from the initial value and reads every view's
     * current value or null.
     */
    override fun invoke(input: Any) {
        var accumulator = initial

        for(value in values) {
            accumulator = func(accumulator, value.getValueOrNull())
        }

        property.set(accumulator)
    }
}
