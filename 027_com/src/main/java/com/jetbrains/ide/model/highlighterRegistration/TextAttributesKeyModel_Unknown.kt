/*
 * Holds a text attributes key whose concrete type this side has no class for. Besides the external
 * name, it keeps that type's RdId and the remaining raw bytes, so the value can be written out
 * again. Its marshaller only writes, and reading through it throws, so instances are built
 * elsewhere from the id and bytes. Equality, hashing and printing look only at externalName.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TextAttributesKeyModel_Unknown (
    externalName: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : TextAttributesKeyModel(externalName), IUnknownInstance {
    
    companion object : IMarshaller<TextAttributesKeyModel_Unknown> {
        override val _type: KClass<TextAttributesKeyModel_Unknown> = TextAttributesKeyModel_Unknown::class
        override val id: RdId get() = RdId(8778021748433235052)
        
        /**
         * Fails with NotImplementedError on every call, so this marshaller cannot serve as a
         * reader.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextAttributesKeyModel_Unknown = throw NotImplementedError("Unknown instances should not be read via serializer")
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextAttributesKeyModel_Unknown)  {
            // The name goes first and the kept bytes follow, so the output starts with the same
            // string field that LightTextAttributesKey writes.
            buffer.writeString(value.externalName)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The check ignores unknownId and unknownBytes, so two unknown keys with the same name but
        // different payloads compare equal.
        if (other == null || other::class != this::class) return false
        
        other as TextAttributesKeyModel_Unknown
        
        if (externalName != other.externalName) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var result = 0
        result = result*31 + externalName.hashCode()
        return result
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Only the name is printed; the id and bytes never appear in print or toString.
        printer.println("TextAttributesKeyModel_Unknown (")
        printer.indent {
            print("externalName = "); externalName.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        this.print(printer)
        return printer.toString()
    }
}
