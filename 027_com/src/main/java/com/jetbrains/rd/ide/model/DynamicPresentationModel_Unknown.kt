/*
 * Keeps a dynamic presentation model whose concrete type this side does not recognize: it stores
 * the type id and the raw bytes that follow the known presentation field, so the value can be
 * written out again. Its marshaller can only write. Equality, hashing and printing look at
 * presentation alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DynamicPresentationModel_Unknown (
    presentation: InlayPresentationModel,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : DynamicPresentationModel(presentation), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<DynamicPresentationModel_Unknown> {
        override val _type: KClass<DynamicPresentationModel_Unknown> = DynamicPresentationModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DynamicPresentationModel_Unknown  {
            // Always throws, so this marshaller can serialize an instance but can never
            // deserialize one.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DynamicPresentationModel_Unknown)  {
            // Presentation is written through the context's polymorphic serializers, not a fixed
            // marshaller, and then the kept bytes follow unchanged.
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance of any other class never compares
        // equal.
        if (other == null || other::class != this::class) return false
        
        other as DynamicPresentationModel_Unknown
        
        // Only presentation is compared, so two instances with different unknownId or unknownBytes
        // but equal presentations are equal.
        if (presentation != other.presentation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is just presentation.hashCode(), which agrees with equals
        // because both use only presentation.
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DynamicPresentationModel_Unknown (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
