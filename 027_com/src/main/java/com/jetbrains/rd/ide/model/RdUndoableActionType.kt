/*
 * An enum type with an empty list of constants. Its companion doubles as the wire marshaller and
 * hands every read and write to a framework enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class RdUndoableActionType {
;
    
    companion object : IMarshaller<RdUndoableActionType> {
        /**
         * Built once with the companion. read and write only forward to it, so both directions
         * stay consistent.
         */
        val marshaller = FrameworkMarshallers.enum<RdUndoableActionType>()
        override val _type: KClass<RdUndoableActionType> = RdUndoableActionType::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUndoableActionType  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUndoableActionType)  = marshaller.write(ctx, buffer, value)
    }
}
