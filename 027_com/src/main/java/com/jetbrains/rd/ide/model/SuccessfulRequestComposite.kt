/*
 * Represents the success case of a RequestCompositeResponse, holding the id of a file-editor
 * composite. Its marshaller hands the whole payload to RdFileEditorCompositeId's own read and
 * write and adds nothing, so the wire form is exactly that id's form. Equality, hashing, print and
 * toString depend only on compositeId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class SuccessfulRequestComposite (
  val compositeId: RdFileEditorCompositeId
) : RequestCompositeResponse()
{
  //companion
  
  companion object : IMarshaller<SuccessfulRequestComposite> {
    override val _type: KClass<SuccessfulRequestComposite> = SuccessfulRequestComposite::class
    override val id: RdId get() = RdId(-2455066518951926299L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SuccessfulRequestComposite {
      // The field is read with the concrete RdFileEditorCompositeId marshaller rather than
      // polymorphically, so only that type's layout is expected at this point in the buffer.
      val compositeId = RdFileEditorCompositeId.read(ctx, buffer)
      return SuccessfulRequestComposite(compositeId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SuccessfulRequestComposite)  {
      RdFileEditorCompositeId.write(ctx, buffer, value.compositeId)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Comparing exact runtime classes keeps any other RequestCompositeResponse kind from ever
    // equalling this one, even when the cast below would otherwise apply.
    if (other == null || other::class != this::class) return false
    
    other as SuccessfulRequestComposite
    
    if (compositeId != other.compositeId) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + compositeId.hashCode()
    // With a single field, the result equals compositeId.hashCode(), since the 0*31 step adds
    // nothing.
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("SuccessfulRequestComposite (")
    printer.indent {
      print("compositeId = "); compositeId.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
