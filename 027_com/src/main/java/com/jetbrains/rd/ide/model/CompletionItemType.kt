/*
 * Enum exchanged over the rd protocol, with Default as its single constant. Its companion serves
 * as the marshaller and forwards reading and writing to the framework's generic enum marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.FrameworkMarshallers

enum class CompletionItemType {
    Default;
    
    companion object : IMarshaller<CompletionItemType> {
        /**
         * A single framework marshaller instance backs both read and write, so the two directions
         * always agree on the encoding.
         */
        val marshaller = FrameworkMarshallers.enum<CompletionItemType>()
        override val _type: KClass<CompletionItemType> = CompletionItemType::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionItemType  = marshaller.read(ctx, buffer)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionItemType)  = marshaller.write(ctx, buffer, value)
    }
}
