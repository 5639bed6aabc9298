/*
 * Declares FontStyle, an enum with one constant, Regular. Its companion hands read and write to a
 * framework enum marshaller that is created once and reused.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class FontStyle {
    Regular;
    
    companion object : IMarshaller<FontStyle> {
        val marshaller = FrameworkMarshallers.enum<FontStyle>()
        override val _type: KClass<FontStyle> = FontStyle::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FontStyle  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FontStyle)  = marshaller.write(ctx, buffer, value)
    }
}
