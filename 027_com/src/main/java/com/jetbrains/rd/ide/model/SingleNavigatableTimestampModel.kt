/*
 * Carries one NavigatableTimestampModel as an UpgradableActionTimestampModel variant, and supplies
 * its wire format, value equality and text form. The companion marshaller writes and reads the
 * navigatable polymorphically, so its concrete subtype travels with it. equals and hashCode depend
 * only on that one field, and toString reuses print on a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class SingleNavigatableTimestampModel (
    val navigatable: NavigatableTimestampModel
) : UpgradableActionTimestampModel()  {
    
    companion object : IMarshaller<SingleNavigatableTimestampModel> {
        override val id: RdId get() = RdId(-3141090627676519898)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SingleNavigatableTimestampModel  {
            // The cast is needed because readPolymorphic returns the base type. Read must mirror
            // write, which stores only this one polymorphic field and nothing else.
            val navigatable = ctx.serializers.readPolymorphic(ctx, buffer, NavigatableTimestampModel.Companion) as NavigatableTimestampModel
            return SingleNavigatableTimestampModel(navigatable)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SingleNavigatableTimestampModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.navigatable)
        }
        
        override val _type: KClass<SingleNavigatableTimestampModel> = SingleNavigatableTimestampModel::class
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes instead of using an is check means a subclass instance never
        // equals this one, even when its navigatable is equal.
        if (other?.javaClass != javaClass) return false
        
        other as SingleNavigatableTimestampModel
        
        if (navigatable != other.navigatable) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from zero, the result is 0*31 + navigatable.hashCode(), which is exactly the
        // navigatable's own hash.
        __r = __r*31 + navigatable.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SingleNavigatableTimestampModel (")
        printer.indent {
            print("navigatable = "); navigatable.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
