/*
 * Enum exchanged over the rd protocol, with UNKNOWN as its single constant. Its companion is the
 * marshaller and delegates both directions to the framework's generic enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ChangeReason {
    UNKNOWN;
    
    companion object : IMarshaller<ChangeReason> {
        /**
         * One framework marshaller instance serves both read and write, which keeps the two
         * encodings identical.
         */
        val marshaller = FrameworkMarshallers.enum<ChangeReason>()
        override val _type: KClass<ChangeReason> = ChangeReason::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ChangeReason  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ChangeReason)  = marshaller.write(ctx, buffer, value)
    }
}
