/*
 * A port state that records an optional failure reason. The companion marshaller writes the reason
 * as a nullable string through the private write and reads it back the same way into a new
 * instance. Equality, hashing and pretty-printing look only at failedReason.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPortStateFailed (
	val failedReason: String?
) : RdPortState() {
	
	private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
		// The lambda runs only for a non-null reason. The companion read mirrors this with
		// readNullable, so both sides must change together.
		buffer.writeNullable(failedReason) { buffer.writeString(it) }
	}
	
	//companion
	
	companion object : IMarshaller<RdPortStateFailed> {
		override val _type: KClass<RdPortStateFailed> = RdPortStateFailed::class
		override val id: RdId get() = RdId(-5056995156197146488)
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPortStateFailed  {
			val failedReason = buffer.readNullable { buffer.readString() }
			return RdPortStateFailed(failedReason)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPortStateFailed)  {
			value.write(ctx, buffer)
		}
		
		
	}
	//equals trait
	//depends on `failedReason` 
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other?.javaClass != javaClass) return false
		
		other as RdPortStateFailed
		
		if (failedReason != other.failedReason) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int {
		var __r = 0
		// failedReason may be null, and Kotlin's nullable hashCode returns 0 in that case. So a
		// null reason hashes to 0, and equal reasons give equal hashes.
		__r = __r*31 + failedReason.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("RdPortStateFailed (")
		printer.indent {
			print("failedReason = "); failedReason.print(printer); println()
		}
		printer.print(")")
	}
	
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
