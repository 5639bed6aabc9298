package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

// Serializes an enum value as its ordinal.
object EnumOrdinalWriter : (AbstractBuffer, Enum<*>) -> Unit {
    /**
     * The ordinal is written, so reordering enum constants changes the stored values.
     */
    override fun invoke(stream: AbstractBuffer, x: Enum<*>) {
        stream.writeInt(x.ordinal)
    }
}
