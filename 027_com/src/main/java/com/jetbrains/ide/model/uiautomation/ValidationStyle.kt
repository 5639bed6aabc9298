/*
 * Declares no constants, so no value of this type can exist and write can never receive a non-null
 * one. Reads and writes still delegate to a framework enum marshaller for the type.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ValidationStyle {
/**
 * The lone semicolon closes the empty constant list; Kotlin requires it before an enum body can
 * declare the companion.
 */
;
    
    companion object : IMarshaller<ValidationStyle> {
        val marshaller = FrameworkMarshallers.enum<ValidationStyle>()
        override val _type: KClass<ValidationStyle> = ValidationStyle::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValidationStyle  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValidationStyle)  = marshaller.write(ctx, buffer, value)
    }
}
