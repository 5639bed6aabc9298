/*
 * Two port directions, DIRECT and REVERSED, marshalled over rd by the framework's enum marshaller.
 * The companion's read and write call straight through to it.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

enum class RdPortDirectionType {
    DIRECT, 
    REVERSED;
    
    companion object : IMarshaller<RdPortDirectionType> {
        val marshaller = FrameworkMarshallers.enum<RdPortDirectionType>()
        override val _type: KClass<RdPortDirectionType> = RdPortDirectionType::class
        
        /**
         * Reads back whatever constant the peer's write put in the buffer, using the same
         * marshaller.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPortDirectionType  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPortDirectionType)  = marshaller.write(ctx, buffer, value)
    }
}
