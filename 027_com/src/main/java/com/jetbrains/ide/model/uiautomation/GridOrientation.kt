/*
 * Horizontal or Vertical, serialised by delegating both read and write to a framework enum
 * marshaller that the companion creates once and every call shares.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class GridOrientation {
    Horizontal,
    Vertical;
    
    companion object : IMarshaller<GridOrientation> {
        val marshaller = FrameworkMarshallers.enum<GridOrientation>()
        override val _type: KClass<GridOrientation> = GridOrientation::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GridOrientation  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GridOrientation)  = marshaller.write(ctx, buffer, value)
    }
}
