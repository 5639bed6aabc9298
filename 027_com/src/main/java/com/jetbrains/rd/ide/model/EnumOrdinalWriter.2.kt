package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

object EnumOrdinalWriter: (AbstractBuffer, Enum<*>) -> Unit {
    override fun invoke(stream: AbstractBuffer, x: Enum<*>) {
        // Writes the ordinal, so reordering enum constants changes the encoded value.
        stream.writeInt(x.ordinal)
    }
}
