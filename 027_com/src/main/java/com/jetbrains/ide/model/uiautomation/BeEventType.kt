/*
 * Enumerates the ten kinds of user event a BeEvent can report, from typing and focus changes to
 * clicks, selection changes and shortcut presses. The companion delegates serialisation to one
 * enum marshaller created for this type.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeEventType {
    TYPING, 
    FOCUS_GAINED, 
    FOCUS_LOST, 
    VALIDATE, 
    CLICK, 
    RIGHT_CLICK, 
    POSITION_CHANGED, 
    SELECTION_CHANGED, 
    SHORTCUT_PRESSED, 
    DOUBLE_CLICK;
    
    companion object : IMarshaller<BeEventType> {
        val marshaller = FrameworkMarshallers.enum<BeEventType>()
        override val _type: KClass<BeEventType> = BeEventType::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeEventType  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeEventType)  = marshaller.write(ctx, buffer, value)
    }
}
