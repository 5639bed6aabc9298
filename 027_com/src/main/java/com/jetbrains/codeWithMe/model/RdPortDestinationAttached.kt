/*
 * Carries an RdConnectionKey as an RdDestinationConnectionEvent and moves it across the rd
 * protocol. The companion marshaller reads a key into a new instance. To write an instance, it
 * calls the private write, which emits only the key. Equality, hashing and pretty-printing depend
 * on the key alone, so two events with equal keys are interchangeable.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdPortDestinationAttached (
	key: RdConnectionKey
) : RdDestinationConnectionEvent(key) {
	
	private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
		// The companion read must consume exactly what this writes, so any added field has to be
		// written here and read there in the same order.
		RdConnectionKey.write(ctx, buffer, key)
	}
	
	//companion
	
	companion object : IMarshaller<RdPortDestinationAttached> {
		override val _type: KClass<RdPortDestinationAttached> = RdPortDestinationAttached::class
		override val id: RdId get() = RdId(8330475464050010668)
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPortDestinationAttached  {
			val key = RdConnectionKey.read(ctx, buffer)
			return RdPortDestinationAttached(key)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPortDestinationAttached)  {
			value.write(ctx, buffer)
		}
		
		
	}
	//equals trait
	//depends on `key` 
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other?.javaClass != javaClass) return false
		
		other as RdPortDestinationAttached
		
		if (key != other.key) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int {
		var __r = 0
		// Starting from 0 this gives 0*31 + key.hashCode(), which is just the key's hash. That
		// matches equals, which compares only the key.
		__r = __r*31 + key.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("RdPortDestinationAttached (")
		printer.indent {
			print("key = "); key.print(printer); println()
		}
		printer.print(")")
	}
	
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
