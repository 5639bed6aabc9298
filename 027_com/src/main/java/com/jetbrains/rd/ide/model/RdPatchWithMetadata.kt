/*
 * Carries a patch together with a change reason, optional extra reason text and a batch size
 * across the rd protocol, with value equality and pretty printing. The companion marshaller's read
 * must consume fields in exactly the order serialize writes them: patch, reason, optional text,
 * then batch size. Write delegates to the private serialize, so that order is kept in one place.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** 
 * Contains information about change reason and batch size.
 */
data class RdPatchWithMetadata (
	val patch: RdPatch,
	val changeReason: ChangeReason = ChangeReason.UNKNOWN,
	val changeReasonExtra: String? = null,
	val batchSize: Int = 0
	
) : IPrintable {
	
	companion object : IMarshaller<RdPatchWithMetadata> {
		override val _type: KClass<RdPatchWithMetadata> = RdPatchWithMetadata::class
		override val id: RdId get() = RdId(3914240521385639768)
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchWithMetadata  {
			val patch = RdPatch.read(ctx, buffer)
			// The reason travels as its ordinal int (written in serialize), so both sides need the
			// same ChangeReason constant order; reordering the constants changes what a received
			// number means.
			val changeReason = buffer.readEnum<ChangeReason>()
			// A leading boolean marks whether the text follows; false gives null and no string is
			// read.
			val changeReasonExtra = if (buffer.readBoolean()) buffer.readString() else null
			val batchSize = buffer.readInt()
			return RdPatchWithMetadata(patch, changeReason, changeReasonExtra, batchSize)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchWithMetadata)  {
			value.serialize(ctx, buffer)
		}
		
		
	}
	private fun serialize(ctx: SerializationCtx, buffer: AbstractBuffer) {
		RdPatch.write(ctx, buffer, patch)
		buffer.writeInt(changeReason.ordinal)
		// Puts the presence flag that read checks before the string, so a null extra costs only
		// that flag.
		buffer.writeNullable(changeReasonExtra) { buffer.writeString(it) }
		buffer.writeInt(batchSize)
	}
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		if (other == null || other.javaClass != this.javaClass) return false
		
		other as RdPatchWithMetadata
		
		if (patch != other.patch) return false
		if (changeReason != other.changeReason) return false
		if (changeReasonExtra != other.changeReasonExtra) return false
		if (batchSize != other.batchSize) return false
		
		return true
	}
	override fun hashCode(): Int  {
		var __r = 0
		__r = __r*31 + patch.hashCode()
		__r = __r*31 + changeReason.hashCode()
		// A null extra contributes 0, so it hashes like a string whose hashCode is 0.
		__r = __r*31 + (changeReasonExtra?.hashCode() ?: 0)
		__r = __r*31 + batchSize.hashCode()
		return __r
	}
	/**
	 * Output looks like "RdPatchWithMetadata (", one indented "name = value" line per field, then
	 * ")".
	 */
	override fun print(printer: PrettyPrinter)  {
		printer.println("RdPatchWithMetadata (")
		printer.indent {
			print("patch = "); patch.print(printer); println()
			print("changeReason = "); changeReason.print(printer); println()
			print("changeReasonExtra = "); changeReasonExtra.print(printer); println()
			print("batchSize = "); batchSize.print(printer); println()
		}
		printer.print(")")
	}
}
