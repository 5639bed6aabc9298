/*
 * Describes one file's group of editors as an rd model that is sent between peers and kept in sync
 * once bound. The companion marshaller writes the fields in one fixed order, starting with the
 * instance's own rdid, and read rebuilds the object through the private constructor in that same
 * order. The public constructor instead supplies fresh, empty reactive parts. Both init blocks run
 * on every construction, so the property flags and child registration apply whether the object was
 * built locally, read from a buffer or cloned.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FileEditorCompositeModel private constructor(
  val fileId: RdFileId,
  val editors: List<FileEditorIdAndModel>,
  private val _dynamicallyAddedEditors: RdList<FileEditorIdAndModel>,
  private val _openWithFocus: RdOptionalProperty<OpenWithFocusRequest>,
  private val _visible: RdOptionalProperty<Boolean>,
  private val _pinned: RdOptionalProperty<Boolean>,
  private val _tabPresentation: RdProperty<FileEditorTabPresentation?>
) : RdBindableBase() {
  //companion
  
  companion object : IMarshaller<FileEditorCompositeModel> {
    override val _type: KClass<FileEditorCompositeModel> = FileEditorCompositeModel::class
    override val id = RdId(-7984347070680404354)
    
    /**
     * Reads the fields in exactly the order write emits them, then applies the rdid read first
     * with withId so the rebuilt instance keeps the sender's identity.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorCompositeModel  {
      val _id = RdId.read(buffer)
      // fileId is read polymorphically, so ctx.serializers picks the reader for whichever RdFileId
      // subtype was written.
      val fileId = ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId)
      // editors is a plain list, not a reactive RdList, so it is fixed once built; runtime
      // additions go to dynamicallyAddedEditors instead.
      val editors = buffer.readList { FileEditorIdAndModel.read(ctx, buffer) }
      val _dynamicallyAddedEditors = RdList.read(ctx, buffer, FileEditorIdAndModel)
      val _openWithFocus = RdOptionalProperty.read(ctx, buffer, OpenWithFocusRequest)
      val _visible = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _pinned = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _tabPresentation = RdProperty.read(ctx, buffer, __FileEditorTabPresentationNullableSerializer)
      return FileEditorCompositeModel(fileId, editors, _dynamicallyAddedEditors, _openWithFocus, _visible, _pinned, _tabPresentation).withId(_id)
    }
    
    /**
     * The buffer carries no field names, so any change to the order or type of these writes must
     * be matched in read and on the other peer.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorCompositeModel)  {
      value.rdid.write(buffer)
      ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
      buffer.writeList(value.editors) { v -> FileEditorIdAndModel.write(ctx,buffer,v)  }
      RdList.write(ctx, buffer, value._dynamicallyAddedEditors)
      RdOptionalProperty.write(ctx, buffer, value._openWithFocus)
      RdOptionalProperty.write(ctx, buffer, value._visible)
      RdOptionalProperty.write(ctx, buffer, value._pinned)
      RdProperty.write(ctx, buffer, value._tabPresentation)
    }
    
    /**
     * Wraps the FileEditorTabPresentation serializer so null can be written; read and the public
     * constructor share this instance.
     */
    private val __FileEditorTabPresentationNullableSerializer: ISerializer<FileEditorTabPresentation?> = FileEditorTabPresentation.nullable()
  }
  //fields
  val dynamicallyAddedEditors: IMutableViewableList<FileEditorIdAndModel> get() = _dynamicallyAddedEditors
  /**
   * Each getter returns the private field typed as a reactive interface, so callers can observe
   * and set values but cannot swap the field itself.
   */
  val openWithFocus: IOptProperty<OpenWithFocusRequest> get() = _openWithFocus
  val visible: IOptProperty<Boolean> get() = _visible
  val pinned: IOptProperty<Boolean> get() = _pinned
  val tabPresentation: IProperty<FileEditorTabPresentation?> get() = _tabPresentation
  //initializer
  init {
    // optimizeNested is set on all four properties, while only visible and pinned below also get
    // the async flag.
    _openWithFocus.optimizeNested = true
    _visible.optimizeNested = true
    _pinned.optimizeNested = true
    _tabPresentation.optimizeNested = true
    _visible.async = true
    _pinned.async = true
  }
  
  init {
    // Registering children makes them bind and unbind together with this model; the plain editors
    // list is included so each FileEditorIdAndModel in it is bound too.
    bindableChildren.add("editors" to editors)
    bindableChildren.add("dynamicallyAddedEditors" to _dynamicallyAddedEditors)
    bindableChildren.add("openWithFocus" to _openWithFocus)
    bindableChildren.add("visible" to _visible)
    bindableChildren.add("pinned" to _pinned)
    bindableChildren.add("tabPresentation" to _tabPresentation)
  }
  
  //primary constructor
  constructor(
    fileId: RdFileId,
    editors: List<FileEditorIdAndModel>
  ) : this(
    fileId,
    editors,
    RdList<FileEditorIdAndModel>(FileEditorIdAndModel),
    RdOptionalProperty<OpenWithFocusRequest>(OpenWithFocusRequest),
    RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
    RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
    RdProperty<FileEditorTabPresentation?>(null, __FileEditorTabPresentationNullableSerializer)
  )
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // Prints every field in declaration order inside an indented block, closing with a parenthesis
    // that has no newline after it.
    printer.println("FileEditorCompositeModel (")
    printer.indent {
      print("fileId = "); fileId.print(printer); println()
      print("editors = "); editors.print(printer); println()
      print("dynamicallyAddedEditors = "); _dynamicallyAddedEditors.print(printer); println()
      print("openWithFocus = "); _openWithFocus.print(printer); println()
      print("visible = "); _visible.print(printer); println()
      print("pinned = "); _pinned.print(printer); println()
      print("tabPresentation = "); _tabPresentation.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): FileEditorCompositeModel   {
    // fileId is passed as is while both lists and all four properties are deep-cloned; unlike
    // read, no withId is applied, so the copy does not take the original's rdid.
    return FileEditorCompositeModel(
      fileId,
      editors.deepClonePolymorphic(),
      _dynamicallyAddedEditors.deepClonePolymorphic(),
      _openWithFocus.deepClonePolymorphic(),
      _visible.deepClonePolymorphic(),
      _pinned.deepClonePolymorphic(),
      _tabPresentation.deepClonePolymorphic()
    )
  }
}
