/*
 * An enum type with no constants declared. Its companion is the marshaller, and each read and
 * write simply calls a framework-built enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

enum class ReaderMode {
;
    
    companion object : IMarshaller<ReaderMode> {
        /**
         * Made once when the companion initialises and shared by both directions of marshalling.
         */
        val marshaller = FrameworkMarshallers.enum<ReaderMode>()
        override val _type: KClass<ReaderMode> = ReaderMode::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ReaderMode  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ReaderMode)  = marshaller.write(ctx, buffer, value)
    }
}
