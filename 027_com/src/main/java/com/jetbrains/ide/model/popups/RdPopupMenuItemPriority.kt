/*
 * Enum of popup menu item priorities whose companion marshaller delegates reading and writing to
 * the rd framework's generic enum marshaller. The enum declares no constants.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class RdPopupMenuItemPriority {
;
    
    companion object : IMarshaller<RdPopupMenuItemPriority> {
        /**
         * One instance, built with the companion, serves both directions so reading and writing
         * agree.
         */
        val marshaller = FrameworkMarshallers.enum<RdPopupMenuItemPriority>()
        override val _type: KClass<RdPopupMenuItemPriority> = RdPopupMenuItemPriority::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupMenuItemPriority  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupMenuItemPriority)  = marshaller.write(ctx, buffer, value)
    }
}
