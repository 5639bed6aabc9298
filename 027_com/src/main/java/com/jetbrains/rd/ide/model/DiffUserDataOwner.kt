/*
 * Tags which side a user-data entry belongs to, CONTEXT or REQUEST, and its companion hands
 * reading and writing to a framework enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

enum class DiffUserDataOwner {
    CONTEXT, 
    /**
     * Encoding follows declaration position, so reordering or inserting constants changes how
     * already-encoded values decode.
     */
    REQUEST;
    
    companion object : IMarshaller<DiffUserDataOwner> {
        override val _type: KClass<DiffUserDataOwner> = DiffUserDataOwner::class
        override val id: RdId get() = RdId(-296065779970330170L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffUserDataOwner = marshaller.read(ctx, buffer)
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffUserDataOwner) = marshaller.write(ctx, buffer, value)
        
        // Serializes the value by its ordinal
        val marshaller = FrameworkMarshallers.enum<DiffUserDataOwner>()
    }
}
