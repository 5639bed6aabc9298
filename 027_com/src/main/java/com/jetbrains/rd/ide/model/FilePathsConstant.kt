/*
 * Carries a list of path strings as an RdDataConstant, with a binary marshaller, value equality
 * and a pretty-printed text form. The companion reads and writes the list in one fixed layout, so
 * the read and write directions must stay in step.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FilePathsConstant (
	val paths: List<String>
) : RdDataConstant() {
	
	companion object : IMarshaller<FilePathsConstant> {
		override val _type: KClass<FilePathsConstant> = FilePathsConstant::class
		
		override val id: RdId get() = RdId(-7262910684027197L)
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FilePathsConstant  {
			// Reads the list back in the shape write produces, keeping element order; an empty
			// list round-trips as empty.
			val paths = buffer.readList { buffer.readString() }
			return FilePathsConstant(paths)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FilePathsConstant)  {
			buffer.writeList(value.paths) { v -> buffer.writeString(v) }
		}
		
		
	}
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// Requires an exact runtime class match, so an instance of any other class never compares
		// equal.
		if (other == null || other::class != this::class) return false
		
		other as FilePathsConstant
		
		if (paths != other.paths) return false
		
		return true
	}
	override fun hashCode(): Int {
		var __r = 0
		// With a single field, the result equals paths.hashCode(), because it starts from 0 and
		// 0*31 adds nothing.
		__r = __r*31 + paths.hashCode()
		return __r
	}
	override fun print(printer: PrettyPrinter) {
		printer.println("FilePathsConstant (")
		printer.indent {
			print("paths = "); paths.print(printer); println()
		}
		printer.print(")")
	}
	/**
	 * Formats through print in single-line mode, so toString shows the same fields as the pretty
	 * printer.
	 */
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
