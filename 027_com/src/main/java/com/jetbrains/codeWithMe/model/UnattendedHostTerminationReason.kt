/*
 * Names the two ways an unattended host can end, restarted or exited, and makes the enum usable as
 * a protocol value.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class UnattendedHostTerminationReason {
    RESTARTED, 
    EXIT;
    
    companion object : IMarshaller<UnattendedHostTerminationReason> {
        /**
         * read and write both delegate to this one framework marshaller, so the wire form is
         * whatever it defines for this enum.
         */
        val marshaller = FrameworkMarshallers.enum<UnattendedHostTerminationReason>()
        override val _type: KClass<UnattendedHostTerminationReason> = UnattendedHostTerminationReason::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): UnattendedHostTerminationReason  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: UnattendedHostTerminationReason)  = marshaller.write(ctx, buffer, value)
    }
}
