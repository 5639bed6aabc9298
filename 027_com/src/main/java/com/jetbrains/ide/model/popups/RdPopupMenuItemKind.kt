/*
 * Enum of popup menu item kinds with a companion marshaller that delegates to the rd framework's
 * generic enum marshaller.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class RdPopupMenuItemKind {
    /**
     * The only constant, so `Other` is the only value `read` or `write` can carry.
     */
    Other;
    
    companion object : IMarshaller<RdPopupMenuItemKind> {
        /**
         * Created once with the companion and shared by `read` and `write`, keeping both encodings
         * identical.
         */
        val marshaller = FrameworkMarshallers.enum<RdPopupMenuItemKind>()
        override val _type: KClass<RdPopupMenuItemKind> = RdPopupMenuItemKind::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupMenuItemKind  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupMenuItemKind)  = marshaller.write(ctx, buffer, value)
    }
}
