/*
 * Declares a protocol enum with no constants, plus a companion marshaller that hands both reading
 * and writing to one framework enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class TypeHierarchyViewStyle {
/**
 * The lone semicolon ends an empty constant list, so the enum has no values.
 */
;
    
    companion object : IMarshaller<TypeHierarchyViewStyle> {
        val marshaller = FrameworkMarshallers.enum<TypeHierarchyViewStyle>()
        override val _type: KClass<TypeHierarchyViewStyle> = TypeHierarchyViewStyle::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TypeHierarchyViewStyle  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TypeHierarchyViewStyle)  = marshaller.write(ctx, buffer, value)
    }
}
