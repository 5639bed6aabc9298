/*
 * Holds a document's crumbs session in one nullable reactive property and serializes it for the rd
 * protocol. The public constructor starts the property at null. The companion's read rebuilds it
 * from an id followed by the property, which is the same order the private write emits. Unlike the
 * text control extension, this one sets no async flag in init.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Document extension that hosts crumbs session state.
 */
class CrumbsDocumentExtension private constructor(
  private val _crumbsSession: RdProperty<CrumbSession?>
) : DocumentExtension() {
  init {
    // Key "crumbsSession" names the child, so binding this extension binds the property too.
    bindableChildren.add("crumbsSession" to _crumbsSession)
  }

  //region properties
  /**
   * Crumbs session for the document; null when there is none.
   */
  val crumbsSession: IProperty<CrumbSession?> get() = _crumbsSession
  //endregion

  //region primary ctor
  constructor() : this(RdProperty(null, __CrumbSessionNullableSerializer))
  //endregion

  //region Marshaller
  @Suppress("UNCHECKED_CAST")
  companion object : IMarshaller<CrumbsDocumentExtension> {
    override val _type: KClass<CrumbsDocumentExtension> = CrumbsDocumentExtension::class

    // Fixed type id used to pick this marshaller when reading; it must stay in step with the peer.
    override val id: RdId get() = RdId(5333229770566599897)

    // Wraps CrumbSession's marshaller so that a null session can be written and read.
    private val __CrumbSessionNullableSerializer = nullable(CrumbSession)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CrumbsDocumentExtension {
      val _id = RdId.read(buffer)
      val _crumbsSession = RdProperty.read(ctx, buffer, __CrumbSessionNullableSerializer)
      // Reattaches the id read at the start, so the rebuilt extension keeps the written identity.
      return CrumbsDocumentExtension(_crumbsSession).withId(_id) as CrumbsDocumentExtension
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CrumbsDocumentExtension) {
      value.write(ctx, buffer)
    }
  }
  //endregion

  //region internal
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    rdid.write(buffer)
    // Same order as read: id, then property; changing one side alone would misread the buffer.
    RdProperty.write(ctx, buffer, _crumbsSession)
  }
  //endregion

  //region Printable
  override fun print(printer: PrettyPrinter)  {
    printer.println("CrumbsDocumentExtension (")
    printer.indent {
      print("crumbsSession = "); _crumbsSession.print(printer); println()
    }
    printer.print(")")
  }
  //endregion

  //region deepClone
  override fun deepClone(): CrumbsDocumentExtension   {
    // Builds a new extension around the cloned property through the private constructor.
    return CrumbsDocumentExtension(
      _crumbsSession.deepClonePolymorphic()
    )
  }
  //endregion
}
