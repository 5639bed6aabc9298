/*
 * An enum with no constants, so no value of it can be made. Its companion hands read and write to
 * a framework enum marshaller that is built once for this type.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class SplitIde {
;
    
    companion object : IMarshaller<SplitIde> {
        val marshaller = FrameworkMarshallers.enum<SplitIde>()
        override val _type: KClass<SplitIde> = SplitIde::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SplitIde  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SplitIde)  = marshaller.write(ctx, buffer, value)
    }
}
