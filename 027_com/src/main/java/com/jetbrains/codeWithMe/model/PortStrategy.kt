/*
 * Two port strategies, ERROR_WHEN_BUSY and REASSIGN_WHEN_BUSY, sent over rd through the
 * framework's enum marshaller. The companion's read and write only delegate to it.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

enum class PortStrategy {
    ERROR_WHEN_BUSY, 
    REASSIGN_WHEN_BUSY;
    
    companion object : IMarshaller<PortStrategy> {
        /**
         * Created once with the companion object and shared by every read and write.
         */
        val marshaller = FrameworkMarshallers.enum<PortStrategy>()
        override val _type: KClass<PortStrategy> = PortStrategy::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PortStrategy  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PortStrategy)  = marshaller.write(ctx, buffer, value)
    }
}
