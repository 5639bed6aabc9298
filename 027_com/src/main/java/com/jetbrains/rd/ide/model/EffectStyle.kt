/*
 * Declares EffectStyle, an enum with the single constant None. Reading and writing go to one
 * generic enum marshaller that the framework builds once in the companion, so the wire form is
 * whatever that marshaller uses.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class EffectStyle {
    None;
    
    companion object : IMarshaller<EffectStyle> {
        val marshaller = FrameworkMarshallers.enum<EffectStyle>()
        override val _type: KClass<EffectStyle> = EffectStyle::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EffectStyle  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EffectStyle)  = marshaller.write(ctx, buffer, value)
    }
}
