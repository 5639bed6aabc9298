package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

/**
 * Writes an enum value as its ordinal.
 */
object RdDndTargetTypeSpecialEnum2 : Function2<AbstractBuffer, Enum<*>, Unit> {
    /**
     * Only the ordinal is written, so reordering the enum's constants changes what a reader
     * decodes.
     */
    override fun invoke(stream: AbstractBuffer, x: Enum<*>) {
        stream.writeInt(x.ordinal)
    }
}
