/*
 * An enum with the single constant HORIZONTAL. Its companion hands every read and write to a
 * framework enum marshaller built once for this type, so its wire form is whatever that marshaller
 * writes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeTabbedStyle {
    HORIZONTAL;
    
    companion object : IMarshaller<BeTabbedStyle> {
        val marshaller = FrameworkMarshallers.enum<BeTabbedStyle>()
        override val _type: KClass<BeTabbedStyle> = BeTabbedStyle::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTabbedStyle  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTabbedStyle)  = marshaller.write(ctx, buffer, value)
    }
}
