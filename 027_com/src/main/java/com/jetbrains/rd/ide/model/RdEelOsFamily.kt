/*
 * Enum of two OS families, Posix and Windows. Its companion routes read and write through one
 * shared framework enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class RdEelOsFamily {
    Posix, 
    Windows;
    
    companion object : IMarshaller<RdEelOsFamily> {
        /**
         * One marshaller instance serves both directions, so encoding and decoding stay in step.
         */
        val marshaller = FrameworkMarshallers.enum<RdEelOsFamily>()
        override val _type: KClass<RdEelOsFamily> = RdEelOsFamily::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEelOsFamily  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEelOsFamily)  = marshaller.write(ctx, buffer, value)
    }
}
