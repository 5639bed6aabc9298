/*
 * Describes an action timestamp tied to one file id, as a subtype of ActionTimestampModel. The
 * single id is written and read polymorphically, so its concrete subtype travels with it, and read
 * casts the result back to RdFileId. Equality, hashing and printing all rest on that one field,
 * and toString prints onto a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

public class VirtualFileTimestampModel (
	public val fileId: RdFileId
) : ActionTimestampModel()  {
	
	companion object : IMarshaller<VirtualFileTimestampModel> {
		override val _type: KClass<VirtualFileTimestampModel> = VirtualFileTimestampModel::class
		override val id: RdId get() = RdId(-9087529208476962329)
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): VirtualFileTimestampModel  {
			// If the object read back is not an RdFileId, null included, this cast throws instead
			// of building the model.
			val fileId = ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) as RdFileId
			return VirtualFileTimestampModel(fileId)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: VirtualFileTimestampModel)  {
			ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
		}
		
		
	}
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// Checks the exact class. The class is final by default, so only another
		// VirtualFileTimestampModel can match.
		if (other == null || other::class != this::class) return false
		
		other as VirtualFileTimestampModel
		
		if (fileId != other.fileId) return false
		
		return true
	}
	//hash code trivial
	override fun hashCode(): Int  {
		var __r = 0
		__r = __r*31 + fileId.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("VirtualFileTimestampModel (")
		printer.indent {
			print("fileId = "); fileId.print(printer); println()
		}
		printer.print(")")
	}
	
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
