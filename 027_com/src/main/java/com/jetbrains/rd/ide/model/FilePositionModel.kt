/*
 * Describes a position in a file by path, line and column, with a marshaller that writes the three
 * values to a buffer in that order and reads them back the same way. Equality and hashing compare
 * all three fields. print produces an indented text form listing each field.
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

data class FilePositionModel (
	val filePath: String,
	val line: Int,
	val column: Int
) : IPrintable {
	
	companion object : IMarshaller<FilePositionModel> {
		override val _type: KClass<FilePositionModel> = FilePositionModel::class
		
		override val id: RdId get() = RdId(347664475535953809L)
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FilePositionModel  {
			// Reads fields in exactly the order write emits them. Changing the order on one side
			// but not the other makes every following value come back wrong.
			val filePath = buffer.readString()
			val line = buffer.readInt()
			val column = buffer.readInt()
			return FilePositionModel(filePath, line, column)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FilePositionModel)  {
			buffer.writeString(value.filePath)
			buffer.writeInt(value.line)
			buffer.writeInt(value.column)
		}
		
		
	}
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other == null || other::class != this::class) return false
		
		other as FilePositionModel
		
		if (filePath != other.filePath) return false
		if (line != other.line) return false
		if (column != other.column) return false
		
		return true
	}
	override fun hashCode(): Int {
		var __r = 0
		// Folds the fields left to right with a factor of 31, and Int wraps silently on overflow.
		// For example, field hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
		__r = __r*31 + filePath.hashCode()
		__r = __r*31 + line.hashCode()
		__r = __r*31 + column.hashCode()
		return __r
	}
	/**
	 * Only print is overridden here, so toString remains the data class's generated form rather
	 * than this indented layout.
	 */
	override fun print(printer: PrettyPrinter) {
		printer.println("FilePositionModel (")
		printer.indent {
			print("filePath = "); filePath.print(printer); println()
			print("line = "); line.print(printer); println()
			print("column = "); column.print(printer); println()
		}
		printer.print(")")
	}
}
