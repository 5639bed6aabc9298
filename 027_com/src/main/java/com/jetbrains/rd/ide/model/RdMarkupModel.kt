/*
 * Shares a document's markup between host and client as a bindable model. Two signals announce
 * added highlighters and the ids of removed ones, a daemon model holds highlighting state, and a
 * list of extensions travels with them. Every child is registered in bindableChildren at
 * construction, so binding reaches each of them. The same children are written and read in one
 * fixed order: the model's rdid, then the extensions, the two signals, and the daemon. deepClone
 * rebuilds the same tree from clones.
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

/**
 * A document's markup shared with a client: the host announces the highlighters it adds and the ids of those it removes;
 * [extensions] are the markup extensions the client asked for (revalidation, inlays, ...), each under its key; [daemon] holds the
 * document's highlighting level.
 */
class RdMarkupModel private constructor(
  val extensions: List<MarkupModelExtension>,
  private val _highlightersAdded: RdSignal<HighlighterList>,
  private val _highlightersRemoved: RdSignal<HighlighterIdList>,
  val daemon: MarkupDaemonModel
) : RdMarkupModelBase() {
  /**
   * The fixed children are registered under fixed names, while each extension is registered under
   * its own key.
   */
  init {
    bindableChildren.add("highlightersAdded" to _highlightersAdded)
    bindableChildren.add("highlightersRemoved" to _highlightersRemoved)
    bindableChildren.add("daemon" to daemon)
    extensions.forEach { bindableChildren.add(it.key to it) }
  }

  /**
   * This public constructor creates new signals, whose values use the HighlighterList and
   * HighlighterIdList marshallers, and a new MarkupDaemonModel.
   */
  constructor(extensions: List<MarkupModelExtension>) : this(
    extensions,
    RdSignal<HighlighterList>(HighlighterList),
    RdSignal<HighlighterIdList>(HighlighterIdList),
    MarkupDaemonModel()
  )

  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    // The rdid goes first so that read can restore it with withId; write and read must keep the
    // same field order.
    rdid.write(buffer)
    // Inside the lambda, this is the buffer that writeList supplies as receiver. Each extension is
    // written polymorphically because its concrete type varies.
    buffer.writeList(extensions) { v -> ctx.serializers.writePolymorphic(ctx, this, v) }
    RdSignal.write(ctx, buffer, _highlightersAdded)
    RdSignal.write(ctx, buffer, _highlightersRemoved)
    MarkupDaemonModel.write(ctx, buffer, daemon)
  }

  companion object : IMarshaller<RdMarkupModel> {
    override val _type: KClass<RdMarkupModel> = RdMarkupModel::class

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMarkupModel  {
      val _id = RdId.read(buffer)
      // Read polymorphically against MarkupModelExtension, mirroring writePolymorphic in write.
      val extensions = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, MarkupModelExtension) }
      val _highlightersAdded = RdSignal.read(ctx, buffer, HighlighterList)
      val _highlightersRemoved = RdSignal.read(ctx, buffer, HighlighterIdList)
      val daemon = MarkupDaemonModel.read(ctx, buffer)
      // withId gives the new model the id that was read from the stream at the start of read.
      return RdMarkupModel(extensions, _highlightersAdded, _highlightersRemoved, daemon).withId(_id)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMarkupModel)  {
      // Delegates to the private instance method, which can reach the private signals.
      value.write(ctx, buffer)
    }
  }
  //fields
  val highlightersAdded: ISignal<HighlighterList> get() = _highlightersAdded
  /**
   * Exposed as a read-only ISignal, while the RdSignal behind it stays private for registration
   * and serialization.
   */
  val highlightersRemoved: ISignal<HighlighterIdList> get() = _highlightersRemoved
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdMarkupModel (")
    printer.indent {
      print("extensions = "); extensions.print(printer); println()
      print("highlightersAdded = "); _highlightersAdded.print(printer); println()
      print("highlightersRemoved = "); _highlightersRemoved.print(printer); println()
      print("daemon = "); daemon.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): RdMarkupModel   {
    // Clones every child polymorphically and builds the result through the private constructor.
    // withId is not applied, so the clone does not take on this model's rdid.
    return RdMarkupModel(extensions.map { it.deepClonePolymorphic() }, _highlightersAdded.deepClonePolymorphic(), _highlightersRemoved.deepClonePolymorphic(), daemon.deepClonePolymorphic())
  }
}
