/*
 * Holds a line marker renderer whose id has no local type, as its rendererId and raw trailing
 * bytes; LineMarkerRendererModel.readUnknownInstance is the only code here that builds it. Writing
 * emits the string first and then the bytes, matching the order that method reads them. Reading
 * through this marshaller throws. Equality and the hash depend on rendererId alone.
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

class LineMarkerRendererModel_Unknown (
    rendererId: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : LineMarkerRendererModel(rendererId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<LineMarkerRendererModel_Unknown> {
        override val _type: KClass<LineMarkerRendererModel_Unknown> = LineMarkerRendererModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LineMarkerRendererModel_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LineMarkerRendererModel_Unknown)  {
            // This must come before the bytes, because readUnknownInstance reads the string and
            // only then takes the remainder.
            buffer.writeString(value.rendererId)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as LineMarkerRendererModel_Unknown
        
        if (rendererId != other.rendererId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example: rendererId "ab" hashes to 97*31+98 = 3105, and 0*31+3105 leaves 3105.
        __r = __r*31 + rendererId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LineMarkerRendererModel_Unknown (")
        printer.indent {
            print("rendererId = "); rendererId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through a single-line PrettyPrinter, so toString and print give the same text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
