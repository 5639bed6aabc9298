/*
 * Enum for log-entry severity whose companion marshaller delegates reading and writing to the rd
 * framework's generic enum marshaller. The enum declares no constants.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class LogEntryType {
;
    
    companion object : IMarshaller<LogEntryType> {
        /**
         * Built once with the companion and shared by `read` and `write`, so both use the same
         * encoding.
         */
        val marshaller = FrameworkMarshallers.enum<LogEntryType>()
        override val _type: KClass<LogEntryType> = LogEntryType::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LogEntryType  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LogEntryType)  = marshaller.write(ctx, buffer, value)
    }
}
