/*
 * An enum type with an empty constant list. Its companion serves as the wire marshaller and
 * forwards each read and write to a marshaller the framework builds for this enum class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class RdToolWindowAccessLevel {
;
    
    companion object : IMarshaller<RdToolWindowAccessLevel> {
        /**
         * Created once at companion initialisation, and both read and write go through it.
         */
        val marshaller = FrameworkMarshallers.enum<RdToolWindowAccessLevel>()
        override val _type: KClass<RdToolWindowAccessLevel> = RdToolWindowAccessLevel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdToolWindowAccessLevel  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdToolWindowAccessLevel)  = marshaller.write(ctx, buffer, value)
    }
}
