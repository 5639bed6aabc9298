/*
 * Enum of eleven hint display options, running from HideByEscape to HideByCaretMove. Its companion
 * reads and writes them through one framework enum marshaller that is built once for the type.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeHintDisplayFlags {
    HideByEscape, 
    HideByAnyKey, 
    HideByLookupItemChange, 
    HideByTextChange, 
    HideByOtherHint, 
    HideByScrolling, 
    HideIfOutOfEditor, 
    UpdateByScrolling, 
    HideByMouseover, 
    DontConsumeEscape, 
    HideByCaretMove;
    
    companion object : IMarshaller<BeHintDisplayFlags> {
        /**
         * Created when the companion is initialised and used by both read and write, so one
         * encoding covers both directions.
         */
        val marshaller = FrameworkMarshallers.enum<BeHintDisplayFlags>()
        override val _type: KClass<BeHintDisplayFlags> = BeHintDisplayFlags::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeHintDisplayFlags  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeHintDisplayFlags)  = marshaller.write(ctx, buffer, value)
    }
}
