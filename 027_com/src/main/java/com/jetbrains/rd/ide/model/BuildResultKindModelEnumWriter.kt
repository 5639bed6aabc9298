/*
 * Writes any enum to a buffer as one Int holding its ordinal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

object BuildResultKindModelEnumWriter : (AbstractBuffer, Enum<*>) -> Unit {
    override fun invoke(stream: AbstractBuffer, x: Enum<*>) {
        val ord = x.ordinal
        stream.writeInt(ord)
    }
}
