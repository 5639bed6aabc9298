/*
 * Writes any enum value to the buffer as its ordinal, so constant order matters.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

object ExternalSystemTaskTypeModelEnumWriter : (AbstractBuffer, Enum<*>) -> Unit {
    
    override fun invoke(stream: AbstractBuffer, x: Enum<*>) {
        stream.writeInt(x.ordinal)
    }
    
}
