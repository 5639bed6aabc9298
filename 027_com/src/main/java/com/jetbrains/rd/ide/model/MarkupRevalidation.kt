/*
 * Defines a markup model extension, identified by a string key, that carries one request/response
 * call and two signals over the rd protocol. The init block registers each endpoint as a named
 * bindable child, so binding this object binds the call and both signals with it. The companion
 * marshaller reads the id, the key and the three endpoints in the same order that the private
 * write emits them, so the two methods must change together. print and deepClone walk the same
 * three members plus the key.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class MarkupRevalidation private constructor(
  private val _requestRevalidation: RdCall<RevalidateMarkupRequest, RevalidateMarkupResult>,
  private val _highlightersRevalidated: RdSignal<RevalidateMarkupResponse>,
  private val _resendHighlighters: RdSignal<HighlighterIdList>,
  key: String
) : MarkupModelExtension(key) {
  init {
    // Each endpoint is listed with its name so that binding this extension also binds that
    // endpoint; dropping a line would leave that endpoint out of binding.
    bindableChildren.add("requestRevalidation" to _requestRevalidation)
    bindableChildren.add("highlightersRevalidated" to _highlightersRevalidated)
    bindableChildren.add("resendHighlighters" to _resendHighlighters)
  }
  
  /**
   * Builds fresh endpoints. The call uses the request type as its request serializer and the
   * result's marshaller for replies.
   */
  constructor(key: String) : this(
    RdCall<RevalidateMarkupRequest, RevalidateMarkupResult>(RevalidateMarkupRequest, RevalidateMarkupResult.marshaller),
    RdSignal<RevalidateMarkupResponse>(RevalidateMarkupResponse),
    RdSignal<HighlighterIdList>(HighlighterIdList),
    key
  )
  
  
  
  
  
  
  
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    // The field order here is the wire format: id, key, the call, then the two signals. read below
    // must consume them in this exact order.
    rdid.write(buffer)
    buffer.writeString(key)
    RdCall.write(ctx, buffer, _requestRevalidation)
    RdSignal.write(ctx, buffer, _highlightersRevalidated)
    RdSignal.write(ctx, buffer, _resendHighlighters)
  }
  
  companion object : IMarshaller<MarkupRevalidation> {
    override val _type: KClass<MarkupRevalidation> = MarkupRevalidation::class
    override val id: RdId
      get() = RdId(-8207921669054505305)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MarkupRevalidation  {
      // Reads in the same order that write emits; any other order would decode bytes into the
      // wrong member.
      val _id = RdId.read(buffer)
      val key = buffer.readString()
      val _requestRevalidation = RdCall.read(ctx, buffer, RevalidateMarkupRequest, RevalidateMarkupResult.marshaller)
      val _highlightersRevalidated = RdSignal.read(ctx, buffer, RevalidateMarkupResponse)
      val _resendHighlighters = RdSignal.read(ctx, buffer, HighlighterIdList)
      // withId puts the id read from the buffer back onto the new instance, so it matches the id
      // that was written.
      return MarkupRevalidation(_requestRevalidation, _highlightersRevalidated, _resendHighlighters, key).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MarkupRevalidation)  {
      value.write(ctx, buffer)
    }
    
    
    
  }
  //fields
  val requestRevalidation: RdCall<RevalidateMarkupRequest, RevalidateMarkupResult> get() = _requestRevalidation
  val highlightersRevalidated: ISignal<RevalidateMarkupResponse> get() = _highlightersRevalidated
  val resendHighlighters: ISignal<HighlighterIdList> get() = _resendHighlighters
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("MarkupRevalidation (")
    printer.indent {
      print("requestRevalidation = "); _requestRevalidation.print(printer); println()
      print("highlightersRevalidated = "); _highlightersRevalidated.print(printer); println()
      print("resendHighlighters = "); _resendHighlighters.print(printer); println()
      print("key = "); key.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): MarkupRevalidation   {
    // Clones each endpoint and reuses the same key. No withId is applied here, so the serialized
    // id is not carried over.
    return MarkupRevalidation(_requestRevalidation.deepClonePolymorphic(), _highlightersRevalidated.deepClonePolymorphic(), _resendHighlighters.deepClonePolymorphic(), key)
  }
}
