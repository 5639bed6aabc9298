/*
 * Declares an enum with a marshaller whose read and write both forward to the same
 * FrameworkMarshallers.enum instance, so both directions use one encoding. _type identifies the
 * enum class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class DocumentEncodingType {
;
    
    companion object : IMarshaller<DocumentEncodingType> {
        val marshaller = FrameworkMarshallers.enum<DocumentEncodingType>()
        override val _type: KClass<DocumentEncodingType> = DocumentEncodingType::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentEncodingType  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentEncodingType)  = marshaller.write(ctx, buffer, value)
    }
}
