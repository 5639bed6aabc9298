/*
 * Describes a run configuration tied to one file. It adds a file path to the fields held by
 * RunConfigurationExt and gives the whole object a marshaller, value equality, hashing and a
 * printed form. The companion writes the inherited fields first and the file path last. read
 * consumes them in that same order and only then calls the constructor, whose parameter order
 * differs. Nested entries and the executor are handed to their own marshallers with the same
 * context and buffer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FileRunConfiguration (
	val filePath: String,
	additionalEntries: List<RunConfigurationEntry>,
	typeId: String,
	name: String,
	projectFilePath: String?,
	executor: RunConfigurationExecutorDescriptor
) : RunConfigurationExt(additionalEntries, typeId, name, projectFilePath, executor) {
	
	companion object : IMarshaller<FileRunConfiguration> {
		override val _type: KClass<FileRunConfiguration> = FileRunConfiguration::class
		
		override val id: RdId get() = RdId(-8594299793232309638L)
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileRunConfiguration  {
			// Each entry is decoded by RunConfigurationEntry's own reader, so that type decides
			// its layout.
			val additionalEntries = buffer.readList { RunConfigurationEntry.read(ctx, buffer) }
			val typeId = buffer.readString()
			val name = buffer.readString()
			// A null project path goes through the nullable helpers rather than as a plain string,
			// and it comes back as null.
			val projectFilePath = buffer.readNullable { buffer.readString() }
			val executor = RunConfigurationExecutorDescriptor.read(ctx, buffer)
			// filePath is last in the buffer even though it is the first constructor argument.
			// This slot and the matching one in write must stay aligned.
			val filePath = buffer.readString()
			return FileRunConfiguration(filePath, additionalEntries, typeId, name, projectFilePath, executor)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileRunConfiguration)  {
			// Emits fields in exactly the sequence read expects: entries, typeId, name, nullable
			// project path, executor, then filePath.
			buffer.writeList(value.additionalEntries) { v -> RunConfigurationEntry.write(ctx, buffer, v) }
			buffer.writeString(value.typeId)
			buffer.writeString(value.name)
			buffer.writeNullable(value.projectFilePath) { buffer.writeString(it) }
			RunConfigurationExecutorDescriptor.write(ctx, buffer, value.executor)
			buffer.writeString(value.filePath)
		}
		
		
	}
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// Requires an exact class match, so an object of any other class is never equal, even when
		// it has the same field values.
		if (other == null || other::class != this::class) return false
		
		other as FileRunConfiguration
		
		if (filePath != other.filePath) return false
		if (additionalEntries != other.additionalEntries) return false
		if (typeId != other.typeId) return false
		if (name != other.name) return false
		if (projectFilePath != other.projectFilePath) return false
		if (executor != other.executor) return false
		
		return true
	}
	override fun hashCode(): Int {
		var __r = 0
		__r = __r*31 + filePath.hashCode()
		__r = __r*31 + additionalEntries.hashCode()
		__r = __r*31 + typeId.hashCode()
		__r = __r*31 + name.hashCode()
		// A null projectFilePath contributes 0 at its step before the next multiply by 31, so null
		// does not throw here.
		__r = __r*31 + (projectFilePath?.hashCode() ?: 0)
		__r = __r*31 + executor.hashCode()
		return __r
	}
	override fun print(printer: PrettyPrinter) {
		printer.println("FileRunConfiguration (")
		printer.indent {
			print("filePath = "); filePath.print(printer); println()
			print("additionalEntries = "); additionalEntries.print(printer); println()
			print("typeId = "); typeId.print(printer); println()
			print("name = "); name.print(printer); println()
			print("projectFilePath = "); projectFilePath.print(printer); println()
			print("executor = "); executor.print(printer); println()
		}
		printer.print(")")
	}
	/**
	 * Uses print in single-line mode, so toString always lists the same six fields as the indented
	 * form.
	 */
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
