/*
 * An enum type whose constant list is empty. Its companion acts as the wire marshaller and passes
 * each read and write on to a framework enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

enum class ReformatOnPasteKind {
;
    
    companion object : IMarshaller<ReformatOnPasteKind> {
        /**
         * Built once at companion initialisation; read and write both rely on this one instance.
         */
        val marshaller = FrameworkMarshallers.enum<ReformatOnPasteKind>()
        override val _type: KClass<ReformatOnPasteKind> = ReformatOnPasteKind::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ReformatOnPasteKind  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ReformatOnPasteKind)  = marshaller.write(ctx, buffer, value)
    }
}
