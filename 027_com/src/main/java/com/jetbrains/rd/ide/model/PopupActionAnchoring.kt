/*
 * Enum of three popup anchoring choices. Its companion delegates both read and write to one shared
 * framework enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class PopupActionAnchoring {
    Under, 
    Right, 
    Above;
    
    companion object : IMarshaller<PopupActionAnchoring> {
        /**
         * Built once and reused by read and write, so a value is always decoded the same way it
         * was encoded.
         */
        val marshaller = FrameworkMarshallers.enum<PopupActionAnchoring>()
        override val _type: KClass<PopupActionAnchoring> = PopupActionAnchoring::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PopupActionAnchoring  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PopupActionAnchoring)  = marshaller.write(ctx, buffer, value)
    }
}
