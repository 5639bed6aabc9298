/*
 * A subtype of RdPopupWindowContextBase with no fields, whose companion marshaller writes and
 * reads no bytes, so only its type identity travels.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * With no state, instances are interchangeable: equals accepts any object of this exact class and
 * hashCode is always 0.
 */
class RdMainWindowCenteredPopupWindowContext : RdPopupWindowContextBase() {
  //companion
  
  companion object : IMarshaller<RdMainWindowCenteredPopupWindowContext> {
    override val _type: KClass<RdMainWindowCenteredPopupWindowContext> = RdMainWindowCenteredPopupWindowContext::class
    override val id: RdId get() = RdId(-6653329466327494059L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMainWindowCenteredPopupWindowContext {
      // No bytes are consumed, and a new instance is returned on every call, matching the empty
      // write below.
      return RdMainWindowCenteredPopupWindowContext()
    }
    
    /**
     * Writing nothing keeps read in step, since read consumes nothing either; adding a field means
     * changing both methods.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMainWindowCenteredPopupWindowContext)  {
    }
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    var __r = 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdMainWindowCenteredPopupWindowContext (")
    printer.print(")")
  }
  override fun toString(): String {
    // The single-line printer gives the class name followed by empty parentheses on one line.
    val printer = PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
}
