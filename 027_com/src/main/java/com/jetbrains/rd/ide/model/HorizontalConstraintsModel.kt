/*
 * Carries one horizontal placement rule for an inlay: a flag for end-of-line placement, plus the
 * priority and preceding-text flag held by the InlayConstraintsModel base. The companion object is
 * the marshaller. Its write hands off to the private instance write, and its read rebuilds an
 * instance from the same three fields in the same order. Equality, hashing and printing all use
 * those three values, so two instances with equal fields compare equal and print alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class HorizontalConstraintsModel (
    val placedAtTheEndOfLine: Boolean,
    priority: Int,
    relatesToPrecedingText: Boolean
) : com.jetbrains.rd.ide.model.InlayConstraintsModel(priority, relatesToPrecedingText) {
    
    companion object : com.jetbrains.rd.framework.IMarshaller<com.jetbrains.rd.ide.model.HorizontalConstraintsModel> {
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<com.jetbrains.rd.ide.model.HorizontalConstraintsModel> = com.jetbrains.rd.ide.model.HorizontalConstraintsModel::class as KClass<com.jetbrains.rd.ide.model.HorizontalConstraintsModel>
        /**
         * The getter builds a new RdId on every access, but always from the same constant, so the
         * id that selects this marshaller never changes.
         */
        override val id: RdId get() = RdId(6193818256320608586)
    
        @Suppress("UNUSED_VARIABLE")
        override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer): com.jetbrains.rd.ide.model.HorizontalConstraintsModel  {
            // Wire order is priority, then relatesToPrecedingText, then placedAtTheEndOfLine,
            // which differs from the constructor order. Changing these reads without changing the
            // private write in step would misread the stream.
            val priority = buffer.readInt()
            val relatesToPrecedingText = buffer.readBool()
            val placedAtTheEndOfLine = buffer.readBool()
            val res = com.jetbrains.rd.ide.model.HorizontalConstraintsModel (placedAtTheEndOfLine, priority, relatesToPrecedingText)
    
            return res
        }
        
        override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer, value: com.jetbrains.rd.ide.model.HorizontalConstraintsModel)  {
            value.write(ctx, buffer)
        }
    }
    private fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer) {
        buffer.writeInt(priority)
        buffer.writeBool(relatesToPrecedingText)
        buffer.writeBool(placedAtTheEndOfLine)
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means an instance of another InlayConstraintsModel subtype is
        // never equal to this one, even when the shared fields match.
        if (other == null || other::class != this::class) return false
        
        other as HorizontalConstraintsModel
        
        if (placedAtTheEndOfLine != other.placedAtTheEndOfLine) return false
        if (priority != other.priority) return false
        if (relatesToPrecedingText != other.relatesToPrecedingText) return false
        
        return true
    }
    override fun hashCode(): Int {
        // Example: for true, priority 2 and false, the Boolean hash codes are 1231 and 1237. The
        // steps give 1231, then 1231*31+2 = 38163, then 38163*31+1237 = 1184290.
        var __r = 0
        __r = __r*31 + placedAtTheEndOfLine.hashCode()
        __r = __r*31 + priority.hashCode()
        __r = __r*31 + relatesToPrecedingText.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("HorizontalConstraintsModel (")
        printer.indent {
            print("placedAtTheEndOfLine = "); placedAtTheEndOfLine.print(printer); println()
            print("priority = "); priority.print(printer); println()
            print("relatesToPrecedingText = "); relatesToPrecedingText.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Reuses the print override with a printer in singleLine mode, so toString and print show the
     * same fields.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
