/*
 * Declares the abstract remote-project branch of RdSolutionDescription, which carries one optional
 * String property. The property is registered as a bindable child and exposed only through a
 * read-only view. The companion handles a serialized object whose concrete subtype id is not
 * recognized: it reads the id and the project name, then keeps the rest of the object as an
 * RdRemoteProject_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty

abstract class RdRemoteProject(
    protected val _projectName: RdOptionalProperty<String>
) : RdSolutionDescription() {
    init {
        _projectName.optimizeNested = true
    }
    
    init {
        // Listing the property under the key "projectName" means it is bound together with this
        // object.
        bindableChildren.add("projectName" to _projectName)
    }
    
    /**
     * Subclasses keep the mutable _projectName, while callers get only the IOptProperty view.
     */
    val projectName: IOptProperty<String> get() = _projectName
    
    companion object : IAbstractDeclaration<RdRemoteProject> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdRemoteProject  {
            // The start position and size limit what is read. For example, start 100 and size 40
            // with the name ending at 120 leaves 20 raw bytes.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val _projectName = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // the rest of an unrecognized subtype is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            // withId gives the placeholder the id read from the stream, so it keeps the sender's
            // identity.
            return RdRemoteProject_Unknown(_projectName, unknownId, unknownBytes).withId(_id) as RdRemoteProject
        }
    }
}
