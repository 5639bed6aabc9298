/*
 * Holds one nullable string and moves it over an rd protocol. The companion writes and reads it as
 * a nullable string, and equality, hashing and printing depend on that one field alone.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The kind of a console's text, by the external name of its text attributes key (null when the kind has none).
 */
data class ConsoleViewContentTypeModel (
    val attributesKeyExternalName: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ConsoleViewContentTypeModel> {
        override val _type: KClass<ConsoleViewContentTypeModel> = ConsoleViewContentTypeModel::class
        /**
         * Identifies this type to the rd serializers, and both peers have to hold the same value.
         */
        override val id: RdId get() = RdId(-2345487493505686465)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ConsoleViewContentTypeModel  {
            // readNullable first reads the presence marker that writeNullable puts first, then
            // reads the string only if one was written, so the read order must mirror write.
            val attributesKeyExternalName = buffer.readNullable { buffer.readString() }
            return ConsoleViewContentTypeModel(attributesKeyExternalName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConsoleViewContentTypeModel)  {
            buffer.writeNullable(value.attributesKeyExternalName) { buffer.writeString(it) }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ConsoleViewContentTypeModel
        
        if (attributesKeyExternalName != other.attributesKeyExternalName) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With no other fields, the hash is just the name's hash, or 0 when the name is null. For
        // example, null gives 0*31 + 0 = 0.
        __r = __r*31 + if (attributesKeyExternalName != null) attributesKeyExternalName.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ConsoleViewContentTypeModel (")
        printer.indent {
            // Printed inside an indented block, so the output reads "ConsoleViewContentTypeModel
            // (", then the field line, then ")".
            print("attributesKeyExternalName = "); attributesKeyExternalName.print(printer); println()
        }
        printer.print(")")
    }
}
