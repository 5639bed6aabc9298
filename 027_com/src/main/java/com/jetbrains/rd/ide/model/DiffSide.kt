/*
 * Declares an enum and its marshaller. read and write delegate to one shared
 * FrameworkMarshallers.enum instance, so values are decoded with the encoding used to write them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class DiffSide {
;
    
    companion object : IMarshaller<DiffSide> {
        val marshaller = FrameworkMarshallers.enum<DiffSide>()
        override val _type: KClass<DiffSide> = DiffSide::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffSide  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffSide)  = marshaller.write(ctx, buffer, value)
    }
}
