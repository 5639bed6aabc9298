/*
 * Enum exchanged over the rd protocol that declares no constants. Its companion marshaller hands
 * both reading and writing to the framework's generic enum marshaller created for this type.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class CodeVisionAnchorKind {
;
    
    companion object : IMarshaller<CodeVisionAnchorKind> {
        /**
         * Created once with the companion and used by both read and write, so the two sides agree
         * on the encoding.
         */
        val marshaller = FrameworkMarshallers.enum<CodeVisionAnchorKind>()
        override val _type: KClass<CodeVisionAnchorKind> = CodeVisionAnchorKind::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeVisionAnchorKind  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeVisionAnchorKind)  = marshaller.write(ctx, buffer, value)
    }
}
