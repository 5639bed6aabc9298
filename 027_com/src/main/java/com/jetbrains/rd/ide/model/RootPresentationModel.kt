/*
 * Wraps one inlay presentation as a root presentation and moves it across the protocol through its
 * companion marshaller. The wrapped presentation is written and read through the context's
 * polymorphic serializers rather than a fixed marshaller, so its concrete subclass is chosen from
 * what the stream holds. Equality, hash and printed form depend only on that presentation, which
 * is passed up to DynamicPresentationModel.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RootPresentationModel (
    presentation: InlayPresentationModel
) : DynamicPresentationModel(presentation)
 {
    //companion
    
    companion object : IMarshaller<RootPresentationModel> {
        override val _type: KClass<RootPresentationModel> = RootPresentationModel::class
        
        override val id: RdId get() = RdId(-484095912149125862)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RootPresentationModel  {
            // If the serializers return an object that is not an InlayPresentationModel, the cast
            // throws ClassCastException and no root is built.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            return RootPresentationModel(presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RootPresentationModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact-class check keeps subclasses of RootPresentationModel from ever comparing
        // equal to this type.
        if (other == null || other::class != this::class) return false
        
        other as RootPresentationModel
        
        if (presentation != other.presentation) return false
        
        return (true)
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a single field the hash equals presentation.hashCode().
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RootPresentationModel (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * print writes into a fresh single-line printer, so the indented layout from print collapses
     * onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
