/*
 * Gives a field-less text control extension a wire form made of nothing but its identifier. The
 * companion reads an RdId and attaches it to a new instance, and its write hands off to the
 * private instance method that writes rdid back. Printing and cloning have no fields to handle.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class CustomContextMenuExtension : TextControlExtension()  {
    //companion
    
    @Suppress("UNUSED_PARAMETER")
    companion object : IMarshaller<CustomContextMenuExtension> {
        override val _type: KClass<CustomContextMenuExtension> = CustomContextMenuExtension::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomContextMenuExtension  {
            val _id = RdId.read(buffer)
            // The unchecked cast narrows what withId returns back to this class.
            return CustomContextMenuExtension().withId(_id) as CustomContextMenuExtension
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomContextMenuExtension)  {
            value.write(ctx, buffer)
        }
        
        
        /**
         * Builds a new RdId from the same constant on every access.
         */
        override val id: RdId get() = RdId(7224180332404025269L)
        
        
    }
    //methods
    @Suppress("UNUSED_PARAMETER")
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // This is the only content written, and it mirrors the single RdId.read in the companion's
        // read.
        rdid.write(buffer)
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CustomContextMenuExtension (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CustomContextMenuExtension   {
        return CustomContextMenuExtension()
    }
}
