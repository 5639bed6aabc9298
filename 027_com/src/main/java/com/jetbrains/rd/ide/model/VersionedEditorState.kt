/*
 * Holds a document's text together with its caret state and moves the pair across the rd protocol
 * as one value. The companion marshaller writes the text first and the carets second, handing each
 * to that type's own marshaller. Read must consume them in that same order, or the buffer position
 * falls out of step. Equality, hashing and pretty printing all work over the same two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

public data class VersionedEditorState (
	val documentText: VersionedText,
	val editorCarets: VersionedCarets
) : IPrintable {
	
	companion object : IMarshaller<VersionedEditorState> {
		override val _type: KClass<VersionedEditorState> = VersionedEditorState::class
		/**
		 * Identifies this type to the serializer registry. The getter builds a new RdId on each
		 * access, but always with the same value.
		 */
		override val id: RdId get() = RdId(1494132426016968672)
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): VersionedEditorState  {
			val documentText = VersionedText.read(ctx, buffer)
			val editorCarets = VersionedCarets.read(ctx, buffer)
			return VersionedEditorState(documentText, editorCarets)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: VersionedEditorState)  {
			VersionedText.write(ctx, buffer, value.documentText)
			VersionedCarets.write(ctx, buffer, value.editorCarets)
		}
		
		
	}
	//equals trivial
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Compares exact classes, so an object of any other class never counts as equal, even when
		// its fields match.
		if (other == null || other::class != this::class) return false
		
		other as VersionedEditorState
		
		if (documentText != other.documentText) return false
		if (editorCarets != other.editorCarets) return false
		
		return true
	}
	//hash code trivial
	override fun hashCode(): Int  {
		var __r = 0
		// Folds each field hash in order. With field hashes 2 and 3 the result is (0*31+2)*31+3 =
		// 65.
		__r = __r*31 + documentText.hashCode()
		__r = __r*31 + editorCarets.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("VersionedEditorState (")
		printer.indent {
			print("documentText = "); documentText.print(printer); println()
			print("editorCarets = "); editorCarets.print(printer); println()
		}
		printer.print(")")
	}
}
