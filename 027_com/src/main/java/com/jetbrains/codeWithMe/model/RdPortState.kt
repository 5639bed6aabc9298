/*
 * Base type for port states. Its companion handles a state id that the reader does not recognise
 * by copying the remaining payload into an RdPortState_Unknown rather than failing.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/**
 * Represents state of the corresponding port
 */
abstract class RdPortState : IPrintable {
	//companion
	
	companion object : IAbstractDeclaration<RdPortState> {
		override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPortState  {
			// The length expression reduces to size, so exactly the unrecognised payload is
			// copied.
			val unknownBytes = ByteArray(buffer.position + size - buffer.position)
			buffer.readByteArrayRaw(unknownBytes)
			return RdPortState_Unknown(unknownId, unknownBytes)
		}
		
		
	}
}
