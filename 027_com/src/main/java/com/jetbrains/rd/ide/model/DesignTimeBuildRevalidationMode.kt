/*
 * Declares an enum and its marshaller. Reading and writing both go through a single
 * FrameworkMarshallers.enum instance held in the companion, so both directions use the same
 * encoding. _type names the enum class for the framework.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class DesignTimeBuildRevalidationMode {
;
    
    companion object : IMarshaller<DesignTimeBuildRevalidationMode> {
        val marshaller = FrameworkMarshallers.enum<DesignTimeBuildRevalidationMode>()
        override val _type: KClass<DesignTimeBuildRevalidationMode> = DesignTimeBuildRevalidationMode::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DesignTimeBuildRevalidationMode  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DesignTimeBuildRevalidationMode)  = marshaller.write(ctx, buffer, value)
    }
}
