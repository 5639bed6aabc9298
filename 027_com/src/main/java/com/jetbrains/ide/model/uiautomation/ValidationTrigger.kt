/*
 * Holds the single constant ValueChanged. Reading and writing go through a framework enum
 * marshaller that the companion creates once for this type.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ValidationTrigger {
    ValueChanged;
    
    companion object : IMarshaller<ValidationTrigger> {
        val marshaller = FrameworkMarshallers.enum<ValidationTrigger>()
        override val _type: KClass<ValidationTrigger> = ValidationTrigger::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValidationTrigger  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValidationTrigger)  = marshaller.write(ctx, buffer, value)
    }
}
