/*
 * Gives patch item ids an optional project id and rebuilds instances whose concrete type id is not
 * recognized. readUnknownInstance decodes the nullable project id, then copies every remaining
 * byte of the object into an unknown instance, so the buffer ends up just past the object.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId

/** 
 *  Be aware that it is an open union base class.
 * By default, all unknown entities on read will be deserialized as RdPossiblyProjectAwarePatchItemId_Unknown.
 */
abstract class RdPossiblyProjectAwarePatchItemId (
	val projectId: RdProjectId?
) : RdPatchItemId() {
	
	companion object : IAbstractDeclaration<RdPossiblyProjectAwarePatchItemId> {
		override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPossiblyProjectAwarePatchItemId  {
			val objectStartPosition = buffer.position
			val projectId = run{var res : RdProjectId? = null
			if (buffer.readBoolean()) {
				// With a "Protocol" intern root, the project id comes as an intern id; an invalid
				// id means the full value follows inline.
				val internRoot = ctx.internRoots["Protocol"]
				res = if (internRoot == null) RdProjectId.read(ctx, buffer)
				else {
					val id = buffer.readInternId()
					if (id.isValid) internRoot.unIntern<RdProjectId>(id) else RdProjectId.read(ctx, buffer)
				}
			}
			res}
			// size counts from the object's start: starting at 100 with size 40, position 109
			// after the project id leaves 31 raw bytes.
			val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
			buffer.readByteArrayRaw(unknownBytes)
			return RdPossiblyProjectAwarePatchItemId_Unknown(projectId, unknownId, unknownBytes)
		}
	}
}
