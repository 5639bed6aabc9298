/*
 * Pairs an editor id with that editor's model so the two are sent and bound as one unit inside a
 * file's editor list. The marshaller writes the rdid, then the id through RdFileEditorId's own
 * writer, then the model polymorphically, and read consumes them in that order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class FileEditorIdAndModel(
  val id: RdFileEditorId,
  val model: FileEditorModel
) : RdBindableBase() {
  //companion
  
  companion object : IMarshaller<FileEditorIdAndModel> {
    override val _type: KClass<FileEditorIdAndModel> = FileEditorIdAndModel::class
    override val id = RdId(-5115754482774028951)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorIdAndModel  {
      val _id = RdId.read(buffer)
      val id = RdFileEditorId.read(ctx, buffer)
      // The polymorphic read lets the written data decide which FileEditorModel subtype is built.
      val model = ctx.serializers.readPolymorphic<FileEditorModel>(ctx, buffer, FileEditorModel)
      return FileEditorIdAndModel(id, model).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorIdAndModel)  {
      value.rdid.write(buffer)
      RdFileEditorId.write(ctx, buffer, value.id)
      ctx.serializers.writePolymorphic(ctx, buffer, value.model)
    }
    
    
  }
  //initializer
  init {
    // Only model is registered as a bindable child; id is a plain value and is never bound.
    bindableChildren.add("model" to model)
  }
  
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("FileEditorIdAndModel (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("model = "); model.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): FileEditorIdAndModel   {
    // The id is reused, the model is deep-cloned, and the clone gets no rdid from the original.
    return FileEditorIdAndModel(
      id,
      model.deepClonePolymorphic()
    )
  }
}
