/*
 * Describes a popup as an ActionUiKindModel with two flags, mainMenu and searchPopup. The
 * marshaller writes them as two booleans in that order with no id, and read restores them in the
 * same order into a new instance. equals and hashCode use both flags, so instances behave as plain
 * values, and toString prints them on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class PopupKindModel (
    val mainMenu: Boolean,
    val searchPopup: Boolean
) : ActionUiKindModel()  {
    //companion
    
    companion object : IMarshaller<PopupKindModel> {
        override val _type: KClass<PopupKindModel> = PopupKindModel::class
        override val id: RdId get() = RdId(8111490505632795548L)
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PopupKindModel  {
            val mainMenu = buffer.readBool()
            val searchPopup = buffer.readBool()
            return PopupKindModel(mainMenu, searchPopup)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PopupKindModel)  {
            buffer.writeBool(value.mainMenu)
            buffer.writeBool(value.searchPopup)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Classes are compared exactly, so an instance of any subclass never equals a
        // PopupKindModel.
        if (other == null || other::class != this::class) return false
        
        other as PopupKindModel
        
        if (mainMenu != other.mainMenu) return false
        if (searchPopup != other.searchPopup) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // For example, with mainMenu true and searchPopup false, the Boolean hashes are 1231 and
        // 1237, so the steps give 1231 and then 1231*31+1237 = 39398.
        __r = __r*31 + mainMenu.hashCode()
        __r = __r*31 + searchPopup.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PopupKindModel (")
        printer.indent {
            print("mainMenu = "); mainMenu.print(printer); println()
            print("searchPopup = "); searchPopup.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // A single-line printer keeps toString to one line while reusing the print layout.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
