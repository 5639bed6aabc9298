/*
 * Describes an editor session request as a text control id, an offset, an inline-documentation
 * flag and two completion id strings. The companion object serializes it by writing the five
 * fields in a fixed order and reads them back in that same order. The editor id goes through the
 * polymorphic serializers, so its concrete subtype travels with it. Equality and hashing cover all
 * five fields. Printing renders the fields as an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE")
data class SessionRequest (
    val editorId: TextControlId,
    val offset: Int,
    val forInlineDocumentation: Boolean = false,
    val completionRequestId: String = "",
    val completionItemId: String = ""
) : IPrintable {
    /**
     * Because the companion implements IMarshaller<SessionRequest>, the class name itself can be
     * passed anywhere that marshaller is expected.
     */
    companion object : IMarshaller<SessionRequest> {
        override val _type: KClass<SessionRequest> = SessionRequest::class

        @Suppress("EXPERIMENTAL_API_USAGE")
        override val id: RdId get() = RdId(-225042821143281140L)

        /**
         * Fields must be consumed in exactly the order write emits them. Any reordering shifts
         * every later read onto the wrong bytes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SessionRequest {
                // Reading polymorphically restores whichever TextControlId subtype was written.
                // The cast then fails with ClassCastException if the serializers return some other
                // type.
                val editorId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId) as TextControlId
			    val offset = buffer.readInt()
			    val forInlineDocumentation = buffer.readBool()
                // Default empty strings are written and read like any other value, so no field is
                // ever omitted from the stream.
                val completionRequestId = buffer.readString()
                val completionItemId = buffer.readString()
			return SessionRequest(editorId, offset, forInlineDocumentation, completionRequestId, completionItemId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SessionRequest)  {
                ctx.serializers.writePolymorphic(ctx, buffer, value.editorId)
                buffer.writeInt(value.offset)
                buffer.writeBool(value.forInlineDocumentation)
                buffer.writeString(value.completionRequestId)
                buffer.writeString(value.completionItemId)
        }
    }
    //equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != this.javaClass) return false

        other as SessionRequest

        if (editorId != other.editorId) return false
        if (offset != other.offset) return false
        if (forInlineDocumentation != other.forInlineDocumentation) return false
        if (completionRequestId != other.completionRequestId) return false
        if (completionItemId != other.completionItemId) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // The hash is folded as r = r*31 + h for each field in order, which gives h1*31^4 +
        // h2*31^3 + h3*31^2 + h4*31 + h5 with Int overflow wrapping. The offset contributes
        // itself, and the Boolean contributes 1231 for true or 1237 for false.
        var __r = 0
        __r = __r*31 + editorId.hashCode()
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + forInlineDocumentation.hashCode()
        __r = __r*31 + completionRequestId.hashCode()
        __r = __r*31 + completionItemId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output looks like "SessionRequest (", then one indented "name = value" line per
        // field, then ")" with no trailing newline.
        printer.println("SessionRequest (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
		    print("offset = "); offset.print(printer); println()
		    print("forInlineDocumentation = "); forInlineDocumentation.print(printer); println()
            print("completionRequestId = "); completionRequestId.print(printer); println()
            print("completionItemId = "); completionItemId.print(printer); println()
        }
        printer.print(")")
    }
}
