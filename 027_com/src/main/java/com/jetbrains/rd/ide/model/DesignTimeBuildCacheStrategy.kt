/*
 * Declares an enum with a companion marshaller. The companion delegates both read and write to one
 * FrameworkMarshallers.enum instance created once, so both directions share one encoding. _type
 * tells the framework which Kotlin class this marshaller serves.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class DesignTimeBuildCacheStrategy {
;
    
    companion object : IMarshaller<DesignTimeBuildCacheStrategy> {
        val marshaller = FrameworkMarshallers.enum<DesignTimeBuildCacheStrategy>()
        override val _type: KClass<DesignTimeBuildCacheStrategy> = DesignTimeBuildCacheStrategy::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DesignTimeBuildCacheStrategy  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DesignTimeBuildCacheStrategy)  = marshaller.write(ctx, buffer, value)
    }
}
