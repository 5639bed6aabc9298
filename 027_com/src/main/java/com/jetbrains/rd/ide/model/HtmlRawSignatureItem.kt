/*
 * Describes one parameter-info signature entry whose text is raw HTML, along with the current
 * argument index and the deprecated and disabled flags held by the SignatureItemModel base. The
 * marshaller writes the three base values first and the HTML text last. That text may go through
 * the "ParameterInfoInternScope" intern root of the serialization context instead of as a plain
 * string. Reader and writer make the same choice from the same context lookup, so both sides must
 * either have or lack that root for the stream to stay aligned.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class HtmlRawSignatureItem (
    val htmlText: String,
    currentArgumentIdx: Int,
    isDeprecated: Boolean,
    isDisabled: Boolean
) : com.jetbrains.rd.ide.model.SignatureItemModel(currentArgumentIdx, isDeprecated, isDisabled) {
    
    companion object : com.jetbrains.rd.framework.IMarshaller<com.jetbrains.rd.ide.model.HtmlRawSignatureItem> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<com.jetbrains.rd.ide.model.HtmlRawSignatureItem> = com.jetbrains.rd.ide.model.HtmlRawSignatureItem::class as KClass<com.jetbrains.rd.ide.model.HtmlRawSignatureItem>
        override val id: RdId get() = RdId(-4548936134517627103)
    
        @Suppress("UNUSED_VARIABLE")
        override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer): com.jetbrains.rd.ide.model.HtmlRawSignatureItem  {
            val currentArgumentIdx = buffer.readInt()
            val isDeprecated = buffer.readBool()
            val isDisabled = buffer.readBool()
            // There are three cases. With no intern root, a plain string follows. With a root, a
            // valid intern id resolves through unIntern. With a root but an invalid id, the string
            // follows inline.
            val htmlText = run {
                val internRoot = ctx.internRoots["ParameterInfoInternScope"]
    
                if (internRoot == null) buffer.readString()
                else {
                    val internId = buffer.readInternId()
                    // Pairs with the writer, which writes the string after the id only when
                    // interning gave an invalid id.
                    if (internId.isValid) {
                        internRoot.unIntern<String>(internId)
                    } else {
                        buffer.readString()
                    }
                }
            }
            val res = com.jetbrains.rd.ide.model.HtmlRawSignatureItem (htmlText, currentArgumentIdx, isDeprecated, isDisabled)
    
            return res
        }
        
        override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer, value: com.jetbrains.rd.ide.model.HtmlRawSignatureItem)  {
            value.write(ctx, buffer)
        }
    }
    private fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer) {
        buffer.writeInt(currentArgumentIdx)
        buffer.writeBool(isDeprecated)
        buffer.writeBool(isDisabled)
        run {
            val internRoot = ctx.internRoots["ParameterInfoInternScope"]
    
            if (internRoot == null) buffer.writeString(htmlText)
            else {
                // With a root present the id is always written, even when invalid, so the reader
                // can read it unconditionally and then decide whether text follows.
                val internId = internRoot.intern(htmlText)
                buffer.writeInternId(internId)
                if (!internId.isValid) buffer.writeString(htmlText)
            }
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so another SignatureItemModel subtype with equal base
        // fields is never equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as HtmlRawSignatureItem
        
        if (htmlText != other.htmlText) return false
        if (currentArgumentIdx != other.currentArgumentIdx) return false
        if (isDeprecated != other.isDeprecated) return false
        if (isDisabled != other.isDisabled) return false
        
        return true
    }
    /**
     * Hashes htmlText first and then the three base fields, the same four values that equals
     * compares.
     */
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + htmlText.hashCode()
        __r = __r*31 + currentArgumentIdx.hashCode()
        __r = __r*31 + isDeprecated.hashCode()
        __r = __r*31 + isDisabled.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("HtmlRawSignatureItem (")
        printer.indent {
            print("htmlText = "); htmlText.print(printer); println()
            print("currentArgumentIdx = "); currentArgumentIdx.print(printer); println()
            print("isDeprecated = "); isDeprecated.print(printer); println()
            print("isDisabled = "); isDisabled.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
