/*
 * Holds one crumbs session as an rd bindable value: offset and timestamp are plain ints fixed at
 * construction, and the crumb list is a reactive optional property bound as a child. The companion
 * marshaller reads the id, offset, timestamp and crumbs in that order. That order must match the
 * private write exactly, and read then reattaches the id with withId. print and deepClone walk the
 * same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Crumbs session anchored to a document offset, with the crumbs it holds.
 */
class CrumbSession private constructor(
  val offset: Int,
  val timestamp: Int,
  private val _crumbs: RdOptionalProperty<List<CrumbModel>>
) : RdBindableBase() {
  init {
    // The flag is set in init, so it is in place before this session can be bound.
    _crumbs.async = true

    // Registers the property under the key "crumbs", so binding this session also binds the crumb
    // list.
    bindableChildren.add("crumbs" to _crumbs)
  }

  //region properties
  /**
   * Optional crumb list for the session; has no value until one is set.
   */
  val crumbs: IOptProperty<List<CrumbModel>> get() = _crumbs
  //endregion

  //region primary ctor
  constructor(offset: Int, timestamp: Int) : this(offset, timestamp, RdOptionalProperty(__CrumbModelListSerializer))
  //endregion

  //region Marshaller
  @Suppress("UNCHECKED_CAST")
  companion object : IMarshaller<CrumbSession> {
    override val _type: KClass<CrumbSession> = CrumbSession::class

    // Fixed type id for this marshaller; the peer must use the same number to recognise a
    // CrumbSession.
    override val id: RdId get() = RdId(-1682156431136023602)

    // List serializer built from CrumbModel's marshaller and shared by the public constructor and
    // read.
    private val __CrumbModelListSerializer = list(CrumbModel)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CrumbSession {
      val _id = RdId.read(buffer)
      val offset = buffer.readInt()
      val timestamp = buffer.readInt()
      val _crumbs = RdOptionalProperty.read(ctx, buffer, __CrumbModelListSerializer)
      // withId puts back the id read first, so the rebuilt session keeps the identity it was
      // written with.
      return CrumbSession(offset, timestamp, _crumbs).withId(_id) as CrumbSession
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CrumbSession) {
      value.write(ctx, buffer)
    }
  }
  //endregion

  //region internal
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    // The id goes first because read consumes it before the int fields.
    rdid.write(buffer)
    buffer.writeInt(offset)
    buffer.writeInt(timestamp)
    RdOptionalProperty.write(ctx, buffer, _crumbs)
  }
  //endregion

  //region Printable
  override fun print(printer: PrettyPrinter)  {
    printer.println("CrumbSession (")
    printer.indent {
      print("offset = "); offset.print(printer); println()
      print("timestamp = "); timestamp.print(printer); println()
      print("crumbs = "); _crumbs.print(printer); println()
    }
    printer.print(")")
  }
  //endregion

  //region deepClone
  override fun deepClone(): CrumbSession   {
    return CrumbSession(
      offset,
      timestamp,
      _crumbs.deepClonePolymorphic()
    )
  }
  //endregion
}
