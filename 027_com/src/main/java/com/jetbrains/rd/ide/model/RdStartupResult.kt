/*
 * RdStartupResult holds three Long startup durations and a cold-start flag as a bindable value
 * with an id. The marshaller writes the id, then the three longs, then the boolean, and read must
 * consume them in exactly that order. The pretty printer lists each field, and deepClone copies
 * the four plain values into a new instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class RdStartupResult (
    val fullStartupTime: Long,
    val fullProjectsLoadingStartupTime: Long,
    val fullCacheStartupTime: Long,
    val isCold: Boolean
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdStartupResult> {
        override val _type: KClass<RdStartupResult> = RdStartupResult::class
        override val id get() = RdId(-1867341953080961195)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdStartupResult  {
            // The id is read before any field because write puts value.rdid at the front of the
            // record.
            val _id = RdId.read(buffer)
            val fullStartupTime = buffer.readLong()
            val fullProjectsLoadingStartupTime = buffer.readLong()
            val fullCacheStartupTime = buffer.readLong()
            val isCold = buffer.readBool()
            // withId gives the rebuilt object the id read from the buffer, and the cast restores
            // the concrete type.
            return RdStartupResult(fullStartupTime, fullProjectsLoadingStartupTime, fullCacheStartupTime, isCold).withId(_id) as RdStartupResult
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdStartupResult)  {
            value.rdid.write(buffer)
            buffer.writeLong(value.fullStartupTime)
            buffer.writeLong(value.fullProjectsLoadingStartupTime)
            buffer.writeLong(value.fullCacheStartupTime)
            buffer.writeBool(value.isCold)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdStartupResult (")
        printer.indent {
            print("fullStartupTime = "); fullStartupTime.print(printer); println()
            print("fullProjectsLoadingStartupTime = "); fullProjectsLoadingStartupTime.print(printer); println()
            print("fullCacheStartupTime = "); fullCacheStartupTime.print(printer); println()
            print("isCold = "); isCold.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdStartupResult   {
        // All fields are primitives, so copying them makes a full deep copy; the clone gets no id,
        // because withId is not called here.
        return RdStartupResult(
            fullStartupTime,
            fullProjectsLoadingStartupTime,
            fullCacheStartupTime,
            isCold
        )
    }
}
