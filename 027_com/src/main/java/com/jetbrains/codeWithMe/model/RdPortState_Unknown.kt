/*
 * Represents a port state whose id this side does not recognise, keeping the unread payload as raw
 * bytes. RdPortState.readUnknownInstance creates it, and the companion read refuses to. Writing
 * emits the stored bytes unchanged, so the payload can be passed on as received.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdPortState_Unknown (
	override val unknownId: RdId,
	val unknownBytes: ByteArray
) : RdPortState(), IUnknownInstance {
	//companion
	
	companion object : IMarshaller<RdPortState_Unknown> {
		override val _type: KClass<RdPortState_Unknown> = RdPortState_Unknown::class
		override val id: RdId get() = RdId(-8278653042537886634)
		
		/**
		 * Always throws NotImplementedError. Instances are built by
		 * RdPortState.readUnknownInstance, which is given the payload size.
		 */
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPortState_Unknown  = throw NotImplementedError("Unknown instances should not be read via serializer")
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPortState_Unknown)  {
			value.write(ctx, buffer)
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other?.javaClass != javaClass) return false
		
		other as RdPortState_Unknown
		
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int {
		var __r = 0
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("RdPortState_Unknown (")
		printer.print(")")
	}
	
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
	
	private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
		// Writes back the bytes that readUnknownInstance copied, so the unrecognised payload is
		// re-emitted as received.
		buffer.writeByteArrayRaw(unknownBytes)
	}
}
