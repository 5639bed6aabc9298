package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

/**
 * Writes an enum value to the buffer as its ordinal.
 */
object SmartBackspaceKindEnumWriter : Function2<AbstractBuffer, Enum<*>, Unit> {
    override fun invoke(stream: AbstractBuffer, x: Enum<*>) {
        // Only the ordinal goes on the wire, so reordering or inserting enum constants changes
        // which value the reader gets back.
        stream.writeInt(x.ordinal)
    }
}
