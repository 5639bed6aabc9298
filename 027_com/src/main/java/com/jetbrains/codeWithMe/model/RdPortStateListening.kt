/*
 * A port state holding the RdSocketAddress that a port listens on. The companion marshaller hands
 * both directions to RdSocketAddress's own read and write, so the wire form of this state is
 * exactly the address. equals, hashCode and print consider only socketAddress.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdPortStateListening (
	val socketAddress: RdSocketAddress
) : RdPortState() {
	
	private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
		// Must stay symmetric with the companion read, which builds the instance from
		// RdSocketAddress.read alone.
		RdSocketAddress.write(ctx, buffer, socketAddress)
	}
	
	//companion
	
	companion object : IMarshaller<RdPortStateListening> {
		override val _type: KClass<RdPortStateListening> = RdPortStateListening::class
		override val id: RdId get() = RdId(1616157063268633744)
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPortStateListening  {
			val socketAddress = RdSocketAddress.read(ctx, buffer)
			return RdPortStateListening(socketAddress)
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPortStateListening)  {
			value.write(ctx, buffer)
		}
		
		
	}
	//equals trait
	//depends on `socketAddress` 
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// A null other yields a null class and so returns false. Because this class is final, the
		// check also requires the exact same type before the cast below.
		if (other?.javaClass != javaClass) return false
		
		other as RdPortStateListening
		
		if (socketAddress != other.socketAddress) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int {
		var __r = 0
		__r = __r*31 + socketAddress.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("RdPortStateListening (")
		printer.indent {
			print("socketAddress = "); socketAddress.print(printer); println()
		}
		printer.print(")")
	}
	
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
