/*
 * Defines three build system kinds and a marshaller that sends each one as its Int ordinal, so
 * wire values follow declaration order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

enum class BuildSystem {
    Default, 
    CMake, 
    CodeWorkspace, 
    ;
    companion object : IMarshaller<BuildSystem> {
        override val _type: KClass<BuildSystem> = BuildSystem::class
        
        val marshaller = FrameworkMarshallers.create(BuildSystem::class, { stream ->
            val ord = stream.readInt()
            // An unknown ordinal fails loudly. For example, 1 reads back as CMake, while 3 throws
            // IllegalArgumentException naming the range [0..2].
            values().getOrElse(ord) { throw IllegalArgumentException("'$ord' not in range of ${BuildSystem::class.simpleName} values: [0..${values().lastIndex}]") }
        }, { stream, x ->
            val ord = x.ordinal
            stream.writeInt(ord)
        })
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BuildSystem = marshaller.read(ctx, buffer)
        
        /**
         * read and write both delegate to the one shared marshaller, which keeps encoding and
         * decoding symmetric.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BuildSystem) = marshaller.write(ctx, buffer, value)
        
        override val id get() = RdId(540042579928352810)
    }
}
