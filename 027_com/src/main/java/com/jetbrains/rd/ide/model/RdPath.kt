/*
 * Pairs a context identifier string with a value string for transfer over the rd protocol, with
 * value equality, hashing and pretty printing. The companion marshaller rebuilds an instance by
 * reading the two strings in the same order that serialize writes them, so that order has to stay
 * in step on both sides.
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

data class RdPath (
	val contextId: String,
	val value: String
	
) : IPrintable {
	
	companion object : IMarshaller<RdPath> {
		override val _type: KClass<RdPath> = RdPath::class
		override val id: RdId get() = RdId(19304992618)
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPath  {
			// contextId comes first on the wire; swapping these two reads would silently swap the
			// fields.
			val contextId = buffer.readString()
			val value = buffer.readString()
			return RdPath(contextId, value)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPath)  {
			value.serialize(ctx, buffer)
		}
		
		
	}
	private fun serialize(ctx: SerializationCtx, buffer: AbstractBuffer) {
		buffer.writeString(contextId)
		buffer.writeString(value)
	}
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		if (other == null || other.javaClass != this.javaClass) return false
		
		other as RdPath
		
		if (contextId != other.contextId) return false
		if (value != other.value) return false
		
		return true
	}
	/**
	 * Combines the two string hashes as contextId*31 + value, in the order equals compares them.
	 */
	override fun hashCode(): Int  {
		var __r = 0
		__r = __r*31 + contextId.hashCode()
		__r = __r*31 + value.hashCode()
		return __r
	}
	/**
	 * Prints both fields as indented "name = value" lines inside "RdPath (" and ")".
	 */
	override fun print(printer: PrettyPrinter)  {
		printer.println("RdPath (")
		printer.indent {
			print("contextId = "); contextId.print(printer); println()
			print("value = "); value.print(printer); println()
		}
		printer.print(")")
	}
}
