/*
 * Enum with no constants, so no value of it can exist at run time. Its companion still gives it a
 * marshaller, routing read and write through one shared framework enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class RdActionExecutionStrategy {
/**
 * The lone semicolon closes an empty constant list. Any constant added here becomes readable and
 * writable through the marshaller below.
 */
;
    
    companion object : IMarshaller<RdActionExecutionStrategy> {
        val marshaller = FrameworkMarshallers.enum<RdActionExecutionStrategy>()
        override val _type: KClass<RdActionExecutionStrategy> = RdActionExecutionStrategy::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdActionExecutionStrategy  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdActionExecutionStrategy)  = marshaller.write(ctx, buffer, value)
    }
}
