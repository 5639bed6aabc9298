package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class DesignTimeBuildCacheDumpMode {
;
    
    companion object : IMarshaller<DesignTimeBuildCacheDumpMode> {
        val marshaller = FrameworkMarshallers.enum<DesignTimeBuildCacheDumpMode>()
        override val _type: KClass<DesignTimeBuildCacheDumpMode> = DesignTimeBuildCacheDumpMode::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DesignTimeBuildCacheDumpMode  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DesignTimeBuildCacheDumpMode)  = marshaller.write(ctx, buffer, value)
    }
}
