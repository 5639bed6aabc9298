/*
 * Enum exchanged over the rd protocol that declares no constants. Its companion marshaller
 * delegates both directions to the framework's generic enum marshaller for this type.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ColorPickerType {
;
    
    companion object : IMarshaller<ColorPickerType> {
        /**
         * Created once with the companion and shared by read and write, so both directions use the
         * same encoding.
         */
        val marshaller = FrameworkMarshallers.enum<ColorPickerType>()
        override val _type: KClass<ColorPickerType> = ColorPickerType::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorPickerType  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorPickerType)  = marshaller.write(ctx, buffer, value)
    }
}
