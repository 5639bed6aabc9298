/*
 * A kind of text change with two values, RightSide and LeftSide. Its companion is the marshaller,
 * and it passes each read and write to one enum marshaller that the framework builds.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class RdTextModificationKind {
    RightSide, 
    LeftSide;
    
    companion object : IMarshaller<RdTextModificationKind> {
        /**
         * Built once when the companion initialises, and shared by read and write so that both
         * directions use the same encoding.
         */
        val marshaller = FrameworkMarshallers.enum<RdTextModificationKind>()
        override val _type: KClass<RdTextModificationKind> = RdTextModificationKind::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTextModificationKind  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTextModificationKind)  = marshaller.write(ctx, buffer, value)
    }
}
