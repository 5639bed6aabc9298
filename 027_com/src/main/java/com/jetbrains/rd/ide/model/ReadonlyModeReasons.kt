/*
 * Lists three reasons for a read-only mode: Build, LowOverallPerformance and TooManyUser. Its
 * companion marshals them by delegating to a framework enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ReadonlyModeReasons {
    Build, 
    LowOverallPerformance, 
    TooManyUser;
    
    companion object : IMarshaller<ReadonlyModeReasons> {
        /**
         * The companion's read and write only forward here, so changing how this enum is encoded
         * means changing this one value.
         */
        val marshaller = FrameworkMarshallers.enum<ReadonlyModeReasons>()
        override val _type: KClass<ReadonlyModeReasons> = ReadonlyModeReasons::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ReadonlyModeReasons  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ReadonlyModeReasons)  = marshaller.write(ctx, buffer, value)
    }
}
