/*
 * Holds the single constant Valid. Its companion delegates reads and writes to a framework enum
 * marshaller made once for this type, so that one value takes that marshaller's encoding.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ValidationResult {
    Valid;
    
    companion object : IMarshaller<ValidationResult> {
        val marshaller = FrameworkMarshallers.enum<ValidationResult>()
        override val _type: KClass<ValidationResult> = ValidationResult::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValidationResult  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValidationResult)  = marshaller.write(ctx, buffer, value)
    }
}
