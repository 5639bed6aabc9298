/*
 * A request carrying two boolean flags for a settings save. The companion moves them as two
 * booleans in constructor order and reports a fixed type id. equals, hashCode and print cover both
 * flags.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdSaveSettingsRequest (
    val forceSavingAllSettings: Boolean,
    val forceExecuteImmediately: Boolean
) : RdRequest()  {
    //companion
    
    companion object : IMarshaller<RdSaveSettingsRequest> {
        override val _type: KClass<RdSaveSettingsRequest> = RdSaveSettingsRequest::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSaveSettingsRequest  {
            // Flags are read in the same order write emits them; swapping either side would
            // silently exchange their meanings.
            val forceSavingAllSettings = buffer.readBool()
            val forceExecuteImmediately = buffer.readBool()
            return RdSaveSettingsRequest(forceSavingAllSettings, forceExecuteImmediately)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSaveSettingsRequest)  {
            buffer.writeBool(value.forceSavingAllSettings)
            buffer.writeBool(value.forceExecuteImmediately)
        }
        
        
        /**
         * A fresh RdId is built from the same constant on every access, so the reported id never
         * varies.
         */
        override val id: RdId get() = RdId(-5392751798700892214L)
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdSaveSettingsRequest
        
        // Both flags must match; the exact-class check above rules out other RdRequest types.
        if (forceSavingAllSettings != other.forceSavingAllSettings) return false
        if (forceExecuteImmediately != other.forceExecuteImmediately) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + forceSavingAllSettings.hashCode()
        // Booleans hash to 1231 for true and 1237 for false, so (true, false) gives 1231*31 + 1237
        // = 39398.
        __r = __r*31 + forceExecuteImmediately.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSaveSettingsRequest (")
        printer.indent {
            print("forceSavingAllSettings = "); forceSavingAllSettings.print(printer); println()
            print("forceExecuteImmediately = "); forceExecuteImmediately.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // Gives the same single-line rendering as the other models' toString, built step by step.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
