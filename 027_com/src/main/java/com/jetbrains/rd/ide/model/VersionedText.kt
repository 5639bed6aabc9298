/*
 * Pairs a plain string with an RdDocumentVersion and serializes the pair for the rd protocol. The
 * string goes straight into the buffer and the version goes through its own marshaller, so a
 * reader gets the text back with the version it belongs to. Two instances are equal only when both
 * the text and the version match.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

public data class VersionedText (
	val text: String,
	val documentVersion: RdDocumentVersion
) : IPrintable {
	
	companion object : IMarshaller<VersionedText> {
		override val _type: KClass<VersionedText> = VersionedText::class
		override val id: RdId get() = RdId(-620372024433729551)
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): VersionedText  {
			// Reads in the same order that write puts data in: the string first, then the version.
			val text = buffer.readString()
			val documentVersion = RdDocumentVersion.read(ctx, buffer)
			return VersionedText(text, documentVersion)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: VersionedText)  {
			buffer.writeString(value.text)
			RdDocumentVersion.write(ctx, buffer, value.documentVersion)
		}
		
		
	}
	//equals trivial
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		if (other == null || other::class != this::class) return false
		
		other as VersionedText
		
		if (text != other.text) return false
		if (documentVersion != other.documentVersion) return false
		
		return true
	}
	//hash code trivial
	override fun hashCode(): Int  {
		var __r = 0
		// Uses the same 31-based fold as the other models, with the String hash of the text
		// feeding the first step.
		__r = __r*31 + text.hashCode()
		__r = __r*31 + documentVersion.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		// Opens a multi-line block and indents the fields inside it. The closing parenthesis is
		// printed without a newline, so an enclosing printer can carry on from the same line.
		printer.println("VersionedText (")
		printer.indent {
			print("text = "); text.print(printer); println()
			print("documentVersion = "); documentVersion.print(printer); println()
		}
		printer.print(")")
	}
}
