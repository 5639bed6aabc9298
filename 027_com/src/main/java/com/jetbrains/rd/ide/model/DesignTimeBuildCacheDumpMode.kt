/*
 * Declares a flags enum whose marshaller works on EnumSet values rather than single constants.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import java.util.EnumSet
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

/**
 * Flags: the properties hold a set of them.
 */
enum class DesignTimeBuildCacheDumpMode {
;
    
    /**
     * The companion is typed over EnumSet<DesignTimeBuildCacheDumpMode>, while _type names the
     * enum class itself. read and write both delegate to the enumSet marshaller, so a whole set is
     * read or written as one value.
     */
    companion object : IMarshaller<EnumSet<DesignTimeBuildCacheDumpMode>> {
        val marshaller = FrameworkMarshallers.enumSet<DesignTimeBuildCacheDumpMode>()
        override val _type: KClass<DesignTimeBuildCacheDumpMode> = DesignTimeBuildCacheDumpMode::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EnumSet<DesignTimeBuildCacheDumpMode>  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EnumSet<DesignTimeBuildCacheDumpMode>)  = marshaller.write(ctx, buffer, value)
    }
}
