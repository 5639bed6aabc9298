/*
 * Attaches an optional markup model to a text control extension and keeps it in step over the rd
 * protocol. The one optional property can hold any RdMarkupModelBase subtype and is serialized
 * polymorphically, so the concrete type travels with the value. write and the companion read agree
 * on the order: the id first, then the property. print and deepClone cover that same single
 * member.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class MarkupTextControlExtension private constructor(
  private val _markup: RdOptionalProperty<RdMarkupModelBase>
) : TextControlExtension() {
  init {
    // Registering the property as a bindable child means that binding this extension also binds
    // the markup slot.
    bindableChildren.add("markup" to _markup)
  }
  
  /**
   * Starts with an empty optional property. Its serializer is wrapped in AbstractPolymorphic so
   * that subclasses of RdMarkupModelBase can be sent.
   */
  constructor() : this(
    RdOptionalProperty<RdMarkupModelBase>(AbstractPolymorphic(RdMarkupModelBase))
  )
  
  
  
  
  
  
  
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    rdid.write(buffer)
    RdOptionalProperty.write(ctx, buffer, _markup)
  }
  
  companion object : IMarshaller<MarkupTextControlExtension> {
    override val _type: KClass<MarkupTextControlExtension> = MarkupTextControlExtension::class
    override val id: RdId
      get() = RdId(-9082237661510426774)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MarkupTextControlExtension  {
      val _id = RdId.read(buffer)
      val _markup = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(RdMarkupModelBase))
      // withId reapplies the id that was read first, since write emits it before the property.
      return MarkupTextControlExtension(_markup).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MarkupTextControlExtension)  {
      value.write(ctx, buffer)
    }
    
    
    
  }
  //fields
  val markup: IOptProperty<RdMarkupModelBase> get() = _markup
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("MarkupTextControlExtension (")
    printer.indent {
      print("markup = "); _markup.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): MarkupTextControlExtension   {
    // Only the property is cloned; the id is not copied onto the new instance.
    return MarkupTextControlExtension(_markup.deepClonePolymorphic())
  }
}
