/*
 * Encodes any enum value as one int holding its ordinal, so reordering constants changes what gets
 * written.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer

object OperationResultModelEnumWriter : Function2<AbstractBuffer,Enum<*>,Unit> {
    
    override fun invoke(stream: AbstractBuffer, x: Enum<*>) {
        stream.writeInt(x.ordinal)
    }
    
}
