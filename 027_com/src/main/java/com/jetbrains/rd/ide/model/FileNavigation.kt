/*
 * Pairs a FilePositionModel with a requestFocus flag as an immutable value carried over the
 * protocol. The companion marshaller writes the position through FilePositionModel's own
 * marshaller and then a Boolean, and read consumes them in that same order. Although it is
 * declared as a data class, it supplies its own equals, hashCode and print in place of the
 * generated ones.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class FileNavigation (
    val position: FilePositionModel,
    val requestFocus: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FileNavigation> {
        override val _type: KClass<FileNavigation> = FileNavigation::class
        override val id: RdId get() = RdId(-1097904003721732189L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileNavigation  {
            val position = FilePositionModel.read(ctx, buffer)
            // The flag must be read after the position, matching write; swapping the order would
            // misread the buffer.
            val requestFocus = buffer.readBool()
            return FileNavigation(position, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileNavigation)  {
            FilePositionModel.write(ctx, buffer, value.position)
            buffer.writeBool(value.requestFocus)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Uses an exact class check, so instances of any other class are never equal, even with
        // the same fields.
        if (other == null || other::class != this::class) return false
        
        other as FileNavigation
        
        if (position != other.position) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + position.hashCode()
        // Example: with position hash p and requestFocus true, the result is (0*31 + p)*31 + 1231,
        // because Boolean hashes true to 1231 and false to 1237.
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints both fields on indented lines inside "FileNavigation (" and a closing
        // parenthesis.
        printer.println("FileNavigation (")
        printer.indent {
            print("position = "); position.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
}
