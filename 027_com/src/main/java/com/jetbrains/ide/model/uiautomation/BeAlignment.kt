/*
 * Lists eight alignment choices and serializes them through one enum marshaller from
 * FrameworkMarshallers.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeAlignment {
    Stretch, 
    Bottom, 
    Center, 
    Default, 
    JustifiedDefault, 
    Left, 
    Right, 
    Top;
    
    companion object : IMarshaller<BeAlignment> {
        /**
         * read and write both delegate to this single instance, so both directions use the same
         * enum encoding for the same set of constants.
         */
        val marshaller = FrameworkMarshallers.enum<BeAlignment>()
        override val _type: KClass<BeAlignment> = BeAlignment::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeAlignment  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeAlignment)  = marshaller.write(ctx, buffer, value)
    }
}
