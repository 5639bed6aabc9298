/*
 * Declares an enum with no constants, so no value of it can exist. Its companion passes reading
 * and writing to a framework enum marshaller made for this type.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class ScoringHint {
;
    
    companion object : IMarshaller<ScoringHint> {
        /**
         * Built once, when the companion is initialised.
         */
        val marshaller = FrameworkMarshallers.enum<ScoringHint>()
        override val _type: KClass<ScoringHint> = ScoringHint::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ScoringHint  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ScoringHint)  = marshaller.write(ctx, buffer, value)
    }
}
