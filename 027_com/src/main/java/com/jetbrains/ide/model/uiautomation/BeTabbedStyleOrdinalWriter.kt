/*
 * Writes any enum to the buffer as its ordinal number, a single Int.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer

object BeTabbedStyleOrdinalWriter: Function2<AbstractBuffer, Enum<*>, Unit> {
    override fun invoke(stream: AbstractBuffer, x: Enum<*>): Unit {
        stream.writeInt(x.ordinal)
    }
}
