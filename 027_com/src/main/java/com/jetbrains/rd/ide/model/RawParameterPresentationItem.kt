/*
 * Describes one parameter in a parameter-info presentation: an HTML name-and-type string, an
 * optional HTML default value and a mismatch flag. The companion marshaller passes both strings
 * through the serialization context's interning under the scope "ParameterInfoInternScope", so the
 * scope name must match on write and read. The default value is wrapped in a nullable encoding, so
 * an absent default costs only the null marker. The flag is written last as a plain boolean.
 * Equality and hashing treat a null default as a distinct value that hashes to 0.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RawParameterPresentationItem (
    val nameAndTypeHtml: String,
    val defaultValueHtml: String?,
    val isMismatched: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RawParameterPresentationItem> {
        override val _type: KClass<RawParameterPresentationItem> = RawParameterPresentationItem::class
        override val id: RdId get() = RdId(-2436251701750332031)
        
        /**
         * Silences an unchecked-cast warning for the generic helpers used in read.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RawParameterPresentationItem  {
            // The lambda reads the plain string; it ignores both of its parameters and only
            // supplies the decoding step.
            val nameAndTypeHtml = ctx.readInterned(buffer, "ParameterInfoInternScope") { _, _ -> buffer.readString() }
            // readNullable first reads whether a value is present and runs the interned read only
            // when it is; otherwise the field is null.
            val defaultValueHtml = buffer.readNullable { ctx.readInterned(buffer, "ParameterInfoInternScope") { _, _ -> buffer.readString() } }
            val isMismatched = buffer.readBool()
            return RawParameterPresentationItem(nameAndTypeHtml, defaultValueHtml, isMismatched)
        }
        
        /**
         * The write order (name, nullable default, flag) must stay identical to read, since
         * nothing in the stream labels the fields.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RawParameterPresentationItem)  {
            ctx.writeInterned(buffer, value.nameAndTypeHtml, "ParameterInfoInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
            // For a null default, only the nullable marker is written and the interning lambda is
            // not called.
            buffer.writeNullable(value.defaultValueHtml) { ctx.writeInterned(buffer, it, "ParameterInfoInternScope") { _, _, internedValue -> buffer.writeString(internedValue) } }
            buffer.writeBool(value.isMismatched)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Matching on the exact class means any instance of another class compares unequal.
        if (other == null || other::class != this::class) return false
        
        other as RawParameterPresentationItem
        
        if (nameAndTypeHtml != other.nameAndTypeHtml) return false
        // Two null defaults compare equal here; a null and a non-null value do not.
        if (defaultValueHtml != other.defaultValueHtml) return false
        if (isMismatched != other.isMismatched) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + nameAndTypeHtml.hashCode()
        // A missing default adds 0, so for each step the hash is previous*31 plus either the
        // string hash or 0.
        __r = __r*31 + if (defaultValueHtml != null) defaultValueHtml.hashCode() else 0
        // The boolean's hash is folded in last, which keeps the mismatch flag part of the result.
        __r = __r*31 + isMismatched.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Each field goes on its own indented line, and the nullable default is printed through
        // the same helper as the other fields.
        printer.println("RawParameterPresentationItem (")
        printer.indent {
            print("nameAndTypeHtml = "); nameAndTypeHtml.print(printer); println()
            print("defaultValueHtml = "); defaultValueHtml.print(printer); println()
            print("isMismatched = "); isMismatched.print(printer); println()
        }
        printer.print(")")
    }
}
