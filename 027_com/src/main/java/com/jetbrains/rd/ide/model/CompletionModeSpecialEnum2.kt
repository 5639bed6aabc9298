package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

/**
 * Writes an enum value as its ordinal.
 */
object CompletionModeSpecialEnum2 : (AbstractBuffer,Enum<*>)->Unit {
    /**
     * Only the ordinal is written, so reordering enum constants changes the encoded values.
     */
    override operator fun invoke(stream: AbstractBuffer, x: Enum<*>) {
        stream.writeInt(x.ordinal)
    }
}
