/*
 * Three visibility states: Visible, Collapsed and Hidden. The companion hands each read and write
 * to one framework enum marshaller built once for this type. BeToolbarComboButton_Unknown writes a
 * value of it through its optional visible property.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ControlVisibility {
    Visible, 
    Collapsed, 
    Hidden;
    
    companion object : IMarshaller<ControlVisibility> {
        val marshaller = FrameworkMarshallers.enum<ControlVisibility>()
        override val _type: KClass<ControlVisibility> = ControlVisibility::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ControlVisibility  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ControlVisibility)  = marshaller.write(ctx, buffer, value)
    }
}
