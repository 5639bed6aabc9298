/*
 * Serializes the request field by field in a fixed order: one nullable string, two required
 * strings and a flag. The buffer holds only values in sequence, with no names, so read and write
 * must list the fields identically. As a data class, its equality and hashing come from the four
 * constructor values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Asks the client to add the action that performs an operation on the found usages: the command name, the text shown when the operation cannot be made, its short description, and whether read-only files are checked first.
 */
data class RdAddPerformOperationActionRequest (
    val commandName: String?,
    val cannotMakeString: String,
    val shortDescription: String,
    val checkReadOnlyStatus: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdAddPerformOperationActionRequest> {
        override val _type: KClass<RdAddPerformOperationActionRequest> = RdAddPerformOperationActionRequest::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAddPerformOperationActionRequest  {
            // commandName may be null. readNullable first checks the presence marker that
            // writeNullable put down in write.
            val commandName = buffer.readNullable { buffer.readString() }
            val cannotMakeString = buffer.readString()
            val shortDescription = buffer.readString()
            // Read order is commandName, cannotMakeString, shortDescription, checkReadOnlyStatus,
            // matching write. Swapping the two plain strings in only one place would silently
            // exchange their values.
            val checkReadOnlyStatus = buffer.readBool()
            return RdAddPerformOperationActionRequest(commandName, cannotMakeString, shortDescription, checkReadOnlyStatus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAddPerformOperationActionRequest)  {
            // Mirror of read. Any change in field order or types here must be made in read too.
            buffer.writeNullable(value.commandName) { buffer.writeString(it) }
            buffer.writeString(value.cannotMakeString)
            buffer.writeString(value.shortDescription)
            buffer.writeBool(value.checkReadOnlyStatus)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdAddPerformOperationActionRequest (")
        // Each field is printed on its own indented line as name = value.
        printer.indent {
            print("commandName = "); commandName.print(printer); println()
            print("cannotMakeString = "); cannotMakeString.print(printer); println()
            print("shortDescription = "); shortDescription.print(printer); println()
            print("checkReadOnlyStatus = "); checkReadOnlyStatus.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * A singleLine printer keeps the multi-line print output on one line for toString.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
