/*
 * Describes an action timestamp keyed by an ordered list of file ids, as a subtype of
 * ActionTimestampModel. The marshaller writes the list with each element serialized
 * polymorphically, so each id keeps its concrete subtype and is rebuilt on read, then cast back to
 * RdFileId. Equality and hashing follow the list, so two instances match only when they hold the
 * same ids in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

public class VirtualFileArrayTimestampModel (
	public val fileIds: List<RdFileId>
) : ActionTimestampModel()  {
	
	companion object : IMarshaller<VirtualFileArrayTimestampModel> {
		override val _type: KClass<VirtualFileArrayTimestampModel> = VirtualFileArrayTimestampModel::class
		override val id: RdId get() = RdId(4349556405445115064)
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): VirtualFileArrayTimestampModel  {
			// readList pairs with the writeList call in write, so element order is kept. The cast
			// throws if any element read back is not an RdFileId.
			val fileIds = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) as RdFileId }
			return VirtualFileArrayTimestampModel(fileIds)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: VirtualFileArrayTimestampModel)  {
			buffer.writeList(value.fileIds) { v-> ctx.serializers.writePolymorphic(ctx, buffer, v) }
		}
		
		
	}
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		if (other == null || other::class != this::class) return false
		
		other as VirtualFileArrayTimestampModel
		
		if (fileIds != other.fileIds) return false
		
		return true
	}
	//hash code trivial
	override fun hashCode(): Int  {
		var __r = 0
		// Delegates to the hash of the List, which depends on both the elements and their order.
		__r = __r*31 + fileIds.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("VirtualFileArrayTimestampModel (")
		printer.indent {
			print("fileIds = "); fileIds.print(printer); println()
		}
		printer.print(")")
	}
	
	/**
	 * Runs print against a PrettyPrinter set to singleLine, so the string shows the same fields as
	 * the pretty form without line breaks.
	 */
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
