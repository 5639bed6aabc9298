/*
 * Holds a string key, which is passed to MarkupModelExtension, plus one RdSignal of
 * RdGutterExecutionRequest registered as the bindable child "leftClick". The public constructor
 * creates a fresh signal. The marshaller rebuilds an instance from the wire in this order: the
 * RdId, then the key, then the signal, and read reassigns the saved id with withId. Callers
 * outside see the signal only through the ISignal-typed leftClick. deepClone copies the key and a
 * polymorphic clone of the signal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class GutterMarkActionModel private constructor(
  private val _leftClick: RdSignal<RdGutterExecutionRequest>,
  key: String
) : MarkupModelExtension(key)
{
  init {
    // Registration happens in init, so every constructor path registers the signal it was given,
    // including read, deepClone and the secondary constructor.
    bindableChildren.add("leftClick" to _leftClick)
  }
  //companion
  
  companion object : IMarshaller<GutterMarkActionModel> {
    override val _type: KClass<GutterMarkActionModel> = GutterMarkActionModel::class
    override val id: RdId get() = RdId(-6728390038129142632L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GutterMarkActionModel  {
      val _id = RdId.read(buffer)
      val key = buffer.readString()
      val _leftClick = RdSignal.read(ctx, buffer, RdGutterExecutionRequest)
      val res = GutterMarkActionModel(_leftClick, key)
      // The id read first is restored on the new instance, so it matches the id that write sent.
      res.withId(_id)
      return res
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GutterMarkActionModel)  {
      value.rdid.write(buffer)
      buffer.writeString(value.key)
      // The signal is written after the key because read takes the key before the signal. Keeping
      // this order in both methods is required for the stream to decode.
      RdSignal.write(ctx, buffer, value._leftClick)
    }
    
    
  }
  //fields
  val leftClick: ISignal<RdGutterExecutionRequest> get() = _leftClick
  //secondary constructor
  constructor(
    key: String
  ) : this(
    RdSignal<RdGutterExecutionRequest>(RdGutterExecutionRequest),
    key
  )
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("GutterMarkActionModel (")
    printer.indent {
      print("leftClick = "); _leftClick.print(printer); println()
      print("key = "); key.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): GutterMarkActionModel   {
    return GutterMarkActionModel(
      _leftClick.deepClonePolymorphic(),
      key
    )
  }
}
