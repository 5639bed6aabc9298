/*
 * Two port types, TCP and NON_USER_TCP, marshalled over rd by the framework's enum marshaller. The
 * companion's read and write hand every value to it.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

enum class RdPortType {
    TCP, 
    NON_USER_TCP;
    
    companion object : IMarshaller<RdPortType> {
        /**
         * One marshaller instance, made with the companion object and used for both reading and
         * writing.
         */
        val marshaller = FrameworkMarshallers.enum<RdPortType>()
        override val _type: KClass<RdPortType> = RdPortType::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPortType  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPortType)  = marshaller.write(ctx, buffer, value)
    }
}
