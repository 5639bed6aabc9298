/*
 * An enum type that declares no constants. Its companion acts as the marshaller and delegates
 * reading and writing to an enum marshaller the framework builds.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class RdUndoConfirmationPolicy {
;
    
    companion object : IMarshaller<RdUndoConfirmationPolicy> {
        /**
         * The single shared instance behind read and write, so any change to the encoding happens
         * in this one place.
         */
        val marshaller = FrameworkMarshallers.enum<RdUndoConfirmationPolicy>()
        override val _type: KClass<RdUndoConfirmationPolicy> = RdUndoConfirmationPolicy::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUndoConfirmationPolicy  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUndoConfirmationPolicy)  = marshaller.write(ctx, buffer, value)
    }
}
