/*
 * Holds, for one text control, a nullable crumbs session and an optional availability flag, each a
 * reactive property bound as a child. Both properties are flagged async, and isAvailable also gets
 * optimizeNested before registration. On the wire the id comes first, then the session property,
 * then the availability property. The companion's read and the private write must keep that order,
 * and print and deepClone walk the same two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Text control extension that hosts crumbs session state and availability.
 */
class CrumbsTextControlExtension private constructor(
  private val _crumbsSession: RdProperty<CrumbSession?>,
  private val _isAvailable: RdOptionalProperty<Boolean>
) : TextControlExtension() {
  /**
   * The flags are set in init, before the children are registered below and before any bind can
   * happen.
   */
  init {
    _isAvailable.optimizeNested = true
    _crumbsSession.async = true
    _isAvailable.async = true

    // The keys "crumbsSession" and "isAvailable" name these children once the extension is bound.
    bindableChildren.add("crumbsSession" to _crumbsSession)
    bindableChildren.add("isAvailable" to _isAvailable)
  }

  //region properties
  /**
   * Crumbs session for the text control; null when there is none.
   */
  val crumbsSession: IProperty<CrumbSession?> get() = _crumbsSession

  /**
   * Whether crumbs are available; has no value until one is set.
   */
  val isAvailable: IOptProperty<Boolean> get() = _isAvailable
  //endregion

  //region primary ctor
  constructor() : this(RdProperty(null, __CrumbSessionNullableSerializer), RdOptionalProperty(FrameworkMarshallers.Bool))
  //endregion

  //region Marshaller
  @Suppress("UNCHECKED_CAST")
  companion object : IMarshaller<CrumbsTextControlExtension> {
    override val _type: KClass<CrumbsTextControlExtension> = CrumbsTextControlExtension::class

    // Fixed type id that picks this marshaller when reading; the peer must use the same number.
    override val id: RdId get() = RdId(1111120232266392346)

    // Nullable wrapper, so "no session" travels as null rather than needing a separate flag.
    private val __CrumbSessionNullableSerializer = nullable(CrumbSession)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CrumbsTextControlExtension {
      val _id = RdId.read(buffer)
      val _crumbsSession = RdProperty.read(ctx, buffer, __CrumbSessionNullableSerializer)
      // Read after the session because write emits it second; a Bool marshaller decodes the
      // optional value.
      val _isAvailable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      // Restores the id read first, so the copy has the identity of the instance that was written.
      return CrumbsTextControlExtension(_crumbsSession, _isAvailable).withId(_id) as CrumbsTextControlExtension
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CrumbsTextControlExtension) {
      value.write(ctx, buffer)
    }
  }
  //endregion

  //region internal
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    rdid.write(buffer)
    RdProperty.write(ctx, buffer, _crumbsSession)
    // Written last, matching the read order of id, session, then availability.
    RdOptionalProperty.write(ctx, buffer, _isAvailable)
  }
  //endregion

  //region Printable
  override fun print(printer: PrettyPrinter)  {
    printer.println("CrumbsTextControlExtension (")
    printer.indent {
      print("crumbsSession = "); _crumbsSession.print(printer); println()
      print("isAvailable = "); _isAvailable.print(printer); println()
    }
    printer.print(")")
  }
  //endregion

  //region deepClone
  override fun deepClone(): CrumbsTextControlExtension   {
    // Each property is cloned on its own and passed to the private constructor in declaration
    // order.
    return CrumbsTextControlExtension(
      _crumbsSession.deepClonePolymorphic(),
      _isAvailable.deepClonePolymorphic()
    )
  }
  //endregion
}
