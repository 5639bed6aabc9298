/*
 * Declares an enum with no constants, so there is no value to send. The companion still meets the
 * marshaller interface by passing read and write to a framework enum marshaller created for this
 * type.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class StructureType {
;
    
    companion object : IMarshaller<StructureType> {
        val marshaller = FrameworkMarshallers.enum<StructureType>()
        override val _type: KClass<StructureType> = StructureType::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StructureType  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StructureType)  = marshaller.write(ctx, buffer, value)
    }
}
