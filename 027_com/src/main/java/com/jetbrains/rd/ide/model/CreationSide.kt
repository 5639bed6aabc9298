/*
 * Declares an enum with the single constant Frontend and its marshaller. read and write both
 * delegate to one shared FrameworkMarshallers.enum instance, so decoding uses the same encoding
 * that writing produces.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class CreationSide {
    Frontend;
    
    companion object : IMarshaller<CreationSide> {
        val marshaller = FrameworkMarshallers.enum<CreationSide>()
        override val _type: KClass<CreationSide> = CreationSide::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CreationSide  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CreationSide)  = marshaller.write(ctx, buffer, value)
    }
}
