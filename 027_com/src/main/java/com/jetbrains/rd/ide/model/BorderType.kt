/*
 * Lists the three border styles a control can use, and its companion makes the enum usable as an
 * rd marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

enum class BorderType {
    NONE, 
    LINE, 
    DOTTED;
    
    /**
     * read and write both delegate to the enum marshaller built from FrameworkMarshallers.enum, so
     * the two sides always use the same encoding.
     */
    companion object : IMarshaller<BorderType> {
        val marshaller = FrameworkMarshallers.enum<BorderType>()
        override val _type: KClass<BorderType> = BorderType::class
        override val id: RdId get() = RdId(17415851608220153L)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BorderType  = marshaller.read(ctx, buffer)
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BorderType)  = marshaller.write(ctx, buffer, value)
        
    }
}
