/*
 * Holds one optional, reactive highlighting setting as a bindable child, so it binds and is shared
 * along with this model. A new instance starts with an empty property that uses
 * HighlightingSettingModel as its value serializer. read rebuilds the property from the wire and
 * restores the RdId that write emitted before it, so the two must keep that order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The highlighting daemon's part of a shared markup: the document's highlighting level, which either side may set.
 */
class MarkupDaemonModel private constructor(
  private val _settings: RdOptionalProperty<HighlightingSettingModel>
) : RdBindableBase() {
  init {
    // Registering the property under "settings" is what makes it bind with this model; without it
    // the value would stay local.
    bindableChildren.add("settings" to _settings)
  }

  constructor() : this(RdOptionalProperty<HighlightingSettingModel>(HighlightingSettingModel))

  companion object : IMarshaller<MarkupDaemonModel> {
    override val _type: KClass<MarkupDaemonModel> = MarkupDaemonModel::class

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MarkupDaemonModel  {
      val _id = RdId.read(buffer)
      val _settings = RdOptionalProperty.read(ctx, buffer, HighlightingSettingModel)
      // withId puts back the id read first, so the rebuilt model refers to the same entity on both
      // sides.
      return MarkupDaemonModel(_settings).withId(_id)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MarkupDaemonModel)  {
      value.rdid.write(buffer)
      RdOptionalProperty.write(ctx, buffer, value._settings)
    }
  }
  //fields
  val settings: IOptProperty<HighlightingSettingModel> get() = _settings
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("MarkupDaemonModel (")
    printer.indent {
      print("settings = "); _settings.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): MarkupDaemonModel   {
    // The property is cloned but no id is carried over, so the clone starts as a new, unbound
    // model.
    return MarkupDaemonModel(_settings.deepClonePolymorphic())
  }
}
