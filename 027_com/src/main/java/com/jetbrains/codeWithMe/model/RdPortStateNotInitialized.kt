/*
 * A port state with no fields. Its private write emits nothing and the companion read consumes
 * nothing, so the state is carried by its type id alone. Every instance equals every other and
 * hashes to 0.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Port is not yet initialized.
 */
class RdPortStateNotInitialized : RdPortState() {
	
	private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
	}
	
	//companion
	
	companion object : IMarshaller<RdPortStateNotInitialized> {
		override val _type: KClass<RdPortStateNotInitialized> = RdPortStateNotInitialized::class
		override val id: RdId get() = RdId(-9028308849880456372)
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPortStateNotInitialized  {
			
			// No bytes are read here because write wrote none. Reading anything would shift the
			// buffer for whatever follows.
			return RdPortStateNotInitialized()
		}
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPortStateNotInitialized)  {
			value.write(ctx, buffer)
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other?.javaClass != javaClass) return false
		
		other as RdPortStateNotInitialized
		
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int {
		var __r = 0
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		// With no fields, the printed form is only the opening and closing parentheses with
		// nothing between them.
		printer.println("RdPortStateNotInitialized (")
		printer.print(")")
	}
	
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
