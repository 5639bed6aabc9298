/*
 * Writes any enum to a buffer as its ordinal int, via invoke.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

object CodeVisionAnchorKindWriter : Function2<AbstractBuffer, Enum<*>, Unit> {
    override fun invoke(stream: AbstractBuffer, x: Enum<*>): Unit = stream.writeInt(x.ordinal)
}
