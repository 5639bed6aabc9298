/*
 * Turns a throwable's message, localized message, class name, stack frames, plugin id and nested
 * cause into a plain value that can be sent over an rd protocol and pretty-printed. The companion
 * object is its marshaller. read and write handle the fields in one fixed order, with optional
 * fields going through readNullable/writeNullable. Stack frames go through RdStackTraceElement,
 * and the cause chain is handled by recursing into the same marshaller. print lists each field on
 * its own indented line.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdThrowable(
     val message: String?, 
     val localizedMessage: String?, 
     val classFqn: String, 
     val stackTrace: List<RdStackTraceElement>, 
     val pluginId: String?, 
     val cause: RdThrowable?
 ) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdThrowable> {
        override val _type: KClass<RdThrowable> = RdThrowable::class
        /**
         * The getter builds a new RdId from the same constant on every access.
         */
        override val id: RdId get() = RdId(552689151405338907)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdThrowable  {
            // Fields are read in exactly the order write emits them. Swapping any step on either
            // side makes every later field decode wrongly.
            val message = buffer.readNullable { buffer.readString() }
            val localizedMessage = buffer.readNullable { buffer.readString() }
            val classFqn = buffer.readString()
            val stackTrace = buffer.readList {RdStackTraceElement.read(ctx, buffer)}
            val pluginId = buffer.readNullable { buffer.readString() }
            // The cause chain is read depth-first until a null cause ends it, so a chain of three
            // throwables makes two nested reads.
            val cause = buffer.readNullable { RdThrowable.read(ctx, buffer) }
            return RdThrowable(message, localizedMessage, classFqn, stackTrace, pluginId, cause)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdThrowable)  {
            buffer.writeNullable(value.message) { buffer.writeString(it) }
            buffer.writeNullable(value.localizedMessage) { buffer.writeString(it) }
            buffer.writeString(value.classFqn)
            buffer.writeList(value.stackTrace) { v -> RdStackTraceElement.write(ctx, buffer, v) }
            buffer.writeNullable(value.pluginId) { buffer.writeString(it) }
            buffer.writeNullable(value.cause) { RdThrowable.write(ctx, buffer, it) }
        }
        
        
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdThrowable (")
        // Inside indent the receiver is the printer, so these print and println calls go to it at
        // the deeper indent.
        printer.indent {
            print("message = "); message.print(printer); println()
            print("localizedMessage = "); localizedMessage.print(printer); println()
            print("classFqn = "); classFqn.print(printer); println()
            print("stackTrace = "); stackTrace.print(printer); println()
            print("pluginId = "); pluginId.print(printer); println()
            // A non-null cause prints through its own print, nesting one level further per link in
            // the chain.
            print("cause = "); cause.print(printer); println()
        }
        printer.print(")")
    }
}
