/*
 * Serializes any enum constant to a buffer as just its ordinal Int.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

internal object WriteEnumOrdinal : Function2<AbstractBuffer, Enum<*>, Unit> {
    override fun invoke(stream: AbstractBuffer, x: Enum<*>)  {
        stream.writeInt(x.ordinal)
    }
}
