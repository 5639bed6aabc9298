/*
 * Writes any enum to a buffer as its ordinal Int, so reordering an enum's constants changes the
 * values written.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

object SessionStateEnumWriter : (AbstractBuffer, Enum<*>) -> Unit {
    // Enums are written by their ordinal
    override fun invoke(stream: AbstractBuffer, x: Enum<*>) = (writeEnum@{ buffer: AbstractBuffer, value: Enum<*> ->
        buffer.writeInt(value.ordinal)
    })(stream, x)
}
