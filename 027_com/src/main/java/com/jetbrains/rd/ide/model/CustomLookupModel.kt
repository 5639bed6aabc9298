/*
 * Defines a reactive model whose state lives in rd properties and whose requests go through rd
 * calls, so that both ends of a protocol connection can share it. The companion marshaller reads
 * the fields in the same order that the private write emits them. Read then tags the new instance
 * with the RdId it read. The public constructor builds fresh, empty properties and calls. The two
 * init blocks configure those children and register them, so that binding the model also binds
 * every reactive member. The id, ownerId and the two suppress flags are plain values, sent once
 * with the model and never updated.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class CustomLookupModel private constructor(
  val id: Int,
  val ownerId: String,
  private val _isShown: RdOptionalProperty<Boolean>,
  private val _items: RdProperty<CustomLookupItemsModel?>,
  private val _selectedIndex: RdOptionalProperty<Int>,
  private val _lastVisibleIndex: RdOptionalProperty<Int>,
  private val _calculating: RdOptionalProperty<Boolean>,
  private val _focusDegree: RdOptionalProperty<FocusDegreeModel>,
  private val _prefix: RdOptionalProperty<String>,
  private val _itemSelected: RdCall<CompleteData?, Boolean>,
  private val _queryItems: RdCall<IndexRange, List<CompletionItem>>,
  val suppressJavadoc: Boolean,
  val suppressDefaultCharFilters: Boolean,
  private val _summaryInfoPopup: RdProperty<LookupSummaryInfoWithTexts?>,
  private val _previewItem: RdCall<Int, RdIntentionPreviewInfo?>,
  private val _mayHaveCustomPreview: RdOptionalProperty<Boolean>
) : RdBindableBase() {
  companion object : IMarshaller<CustomLookupModel> {
    override val _type: KClass<CustomLookupModel> = CustomLookupModel::class
    /**
     * A getter that builds the same constant RdId on every access; it identifies this marshaller's
     * type on the wire.
     */
    override val id: RdId get() = RdId(457188372189184459L)
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomLookupModel  {
      // The instance RdId comes first because write starts with rdid; withId at the end attaches
      // it, so the reconstructed model keeps the sender's identity.
      val _id = RdId.read(buffer)
      val id = buffer.readInt()
      val ownerId = buffer.readString()
      val isShown = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      // Items uses a nullable serializer, so a null payload is a valid value, unlike the optional
      // properties, which may instead carry no value at all.
      val items = RdProperty.read(ctx, buffer, __CustomLookupItemsModelNullableSerializer)
      val selectedIndex = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
      val lastVisibleIndex = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
      val calculating = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val focusDegree = RdOptionalProperty.read(ctx, buffer, FocusDegreeModel.marshaller)
      val prefix = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val itemSelected = RdCall.read(ctx, buffer, __CompleteDataNullableSerializer, FrameworkMarshallers.Bool)
      val queryItems = RdCall.read(ctx, buffer, IndexRange, __CompletionItemListSerializer)
      // The two flags are raw booleans rather than properties, so they are fixed once the model is
      // built and cannot change after binding.
      val suppressJavadoc = buffer.readBool()
      val suppressDefaultCharFilters = buffer.readBool()
      val summaryInfoPopup = RdProperty.read(ctx, buffer, __LookupSummaryInfoWithTextsNullableSerializer)
      val previewItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, __RdIntentionPreviewInfoNullableSerializer)
      val mayHaveCustomPreview = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      return CustomLookupModel(id, ownerId, isShown, items, selectedIndex, lastVisibleIndex, calculating, focusDegree, prefix, itemSelected, queryItems, suppressJavadoc, suppressDefaultCharFilters, summaryInfoPopup, previewItem, mayHaveCustomPreview).withId(_id) 
    }
    
    /**
     * Delegates to the instance's private write, so the marshaller and the model share one field
     * order.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomLookupModel)  {
      value.write(ctx, buffer)
    }
    
    
    /**
     * Serializers are built once in the companion and reused by both read and the public
     * constructor, so both paths marshal values identically.
     */
    private val __CustomLookupItemsModelNullableSerializer = CustomLookupItemsModel.nullable()
    private val __CompleteDataNullableSerializer = CompleteData.nullable()
    private val __CompletionItemListSerializer = CompletionItem.list()
    private val __LookupSummaryInfoWithTextsNullableSerializer = LookupSummaryInfoWithTexts.nullable()
    /**
     * Wrapping RdIntentionPreviewInfo in AbstractPolymorphic lets its subtypes go through the
     * polymorphic serializer; nullable lets previewItem answer with null.
     */
    private val __RdIntentionPreviewInfoNullableSerializer = AbstractPolymorphic(RdIntentionPreviewInfo).nullable()
    
  }
  
  /**
   * Public accessors expose properties only through their IOptProperty or IProperty interfaces,
   * keeping the concrete rd types private; the three calls are exposed as RdCall directly.
   */
  val isShown: IOptProperty<Boolean> get() = _isShown
  val items: IProperty<CustomLookupItemsModel?> get() = _items
  val selectedIndex: IOptProperty<Int> get() = _selectedIndex
  val lastVisibleIndex: IOptProperty<Int> get() = _lastVisibleIndex
  val calculating: IOptProperty<Boolean> get() = _calculating
  val focusDegree: IOptProperty<FocusDegreeModel> get() = _focusDegree
  val prefix: IOptProperty<String> get() = _prefix
  val itemSelected: RdCall<CompleteData?, Boolean> get() = _itemSelected
  val queryItems: RdCall<IndexRange, List<CompletionItem>> get() = _queryItems
  val summaryInfoPopup: IProperty<LookupSummaryInfoWithTexts?> get() = _summaryInfoPopup
  val previewItem: RdCall<Int, RdIntentionPreviewInfo?> get() = _previewItem
  val mayHaveCustomPreview: IOptProperty<Boolean> get() = _mayHaveCustomPreview
  //constructor
  init {
    // All nine properties get optimizeNested; none of the three calls does.
    _isShown.optimizeNested = true
    _items.optimizeNested = true
    _selectedIndex.optimizeNested = true
    _lastVisibleIndex.optimizeNested = true
    _calculating.optimizeNested = true
    _focusDegree.optimizeNested = true
    _prefix.optimizeNested = true
    _summaryInfoPopup.optimizeNested = true
    _mayHaveCustomPreview.optimizeNested = true
    // Of the three calls, only previewItem is marked async; itemSelected and queryItems keep the
    // default.
    _previewItem.async = true
  }
  //initializer
  init {
    // Registration happens in this second init block, after the first has configured the children.
    // Each of the twelve reactive members is added under a name so that binding or printing the
    // model reaches it. The plain id, ownerId and flag fields are not registered.
    bindableChildren.add("isShown" to _isShown)
    bindableChildren.add("items" to _items)
    bindableChildren.add("selectedIndex" to _selectedIndex)
    bindableChildren.add("lastVisibleIndex" to _lastVisibleIndex)
    bindableChildren.add("calculating" to _calculating)
    bindableChildren.add("focusDegree" to _focusDegree)
    bindableChildren.add("prefix" to _prefix)
    bindableChildren.add("itemSelected" to _itemSelected)
    bindableChildren.add("queryItems" to _queryItems)
    bindableChildren.add("summaryInfoPopup" to _summaryInfoPopup)
    bindableChildren.add("previewItem" to _previewItem)
    bindableChildren.add("mayHaveCustomPreview" to _mayHaveCustomPreview)
  }
  
  /**
   * Caller supplies only the four plain values. The optional properties start with no value, items
   * and summaryInfoPopup start as null, and each call is wired with the same request and response
   * serializers that read uses.
   */
  constructor(
    id: Int,
    ownerId: String,
    suppressJavadoc: Boolean,
    suppressDefaultCharFilters: Boolean
  ) : this(
    id,
    ownerId,
    RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
    RdProperty<CustomLookupItemsModel?>(null, __CustomLookupItemsModelNullableSerializer),
    RdOptionalProperty<Int>(FrameworkMarshallers.Int),
    RdOptionalProperty<Int>(FrameworkMarshallers.Int),
    RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
    RdOptionalProperty<FocusDegreeModel>(FocusDegreeModel.marshaller),
    RdOptionalProperty<String>(FrameworkMarshallers.String),
    RdCall<CompleteData?, Boolean>(__CompleteDataNullableSerializer, FrameworkMarshallers.Bool),
    RdCall<IndexRange, List<CompletionItem>>(IndexRange, __CompletionItemListSerializer),
    suppressJavadoc,
    suppressDefaultCharFilters,
    RdProperty<LookupSummaryInfoWithTexts?>(null, __LookupSummaryInfoWithTextsNullableSerializer),
    RdCall<Int, RdIntentionPreviewInfo?>(FrameworkMarshallers.Int, __RdIntentionPreviewInfoNullableSerializer),
    RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
  )
  
  /**
   * Mirror of read. For example, a model with isShown unset and items null writes its rdid, id and
   * ownerId, then an empty isShown and a null items, and so on in this exact sequence.
   */
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
    rdid.write(buffer)
    buffer.writeInt(id)
    buffer.writeString(ownerId)
    RdOptionalProperty.write(ctx, buffer, _isShown)
    RdProperty.write(ctx, buffer, _items)
    RdOptionalProperty.write(ctx, buffer, _selectedIndex)
    RdOptionalProperty.write(ctx, buffer, _lastVisibleIndex)
    RdOptionalProperty.write(ctx, buffer, _calculating)
    RdOptionalProperty.write(ctx, buffer, _focusDegree)
    RdOptionalProperty.write(ctx, buffer, _prefix)
    RdCall.write(ctx, buffer, _itemSelected)
    RdCall.write(ctx, buffer, _queryItems)
    buffer.writeBool(suppressJavadoc)
    buffer.writeBool(suppressDefaultCharFilters)
    RdProperty.write(ctx, buffer, _summaryInfoPopup)
    RdCall.write(ctx, buffer, _previewItem)
    RdOptionalProperty.write(ctx, buffer, _mayHaveCustomPreview)
  }
  
  /**
   * Prints the plain fields directly and delegates each reactive child to its own print, all
   * inside one indented block between the opening line and the closing parenthesis.
   */
  override fun print(printer: PrettyPrinter)  {
    printer.println("CustomLookupModel (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("ownerId = "); ownerId.print(printer); println()
      print("isShown = "); _isShown.print(printer); println()
      print("items = "); _items.print(printer); println()
      print("selectedIndex = "); _selectedIndex.print(printer); println()
      print("lastVisibleIndex = "); _lastVisibleIndex.print(printer); println()
      print("calculating = "); _calculating.print(printer); println()
      print("focusDegree = "); _focusDegree.print(printer); println()
      print("prefix = "); _prefix.print(printer); println()
      print("itemSelected = "); _itemSelected.print(printer); println()
      print("queryItems = "); _queryItems.print(printer); println()
      print("suppressJavadoc = "); suppressJavadoc.print(printer); println()
      print("suppressDefaultCharFilters = "); suppressDefaultCharFilters.print(printer); println()
      print("summaryInfoPopup = "); _summaryInfoPopup.print(printer); println()
      print("previewItem = "); _previewItem.print(printer); println()
      print("mayHaveCustomPreview = "); _mayHaveCustomPreview.print(printer); println()
    }
    printer.print(")")
  }
  /**
   * Copies the plain values and clones each reactive child through deepClonePolymorphic. Unlike
   * read, no withId is applied here, so the clone does not carry this model's RdId.
   */
  override fun deepClone(): CustomLookupModel   {
    return CustomLookupModel(
      id,
      ownerId,
      _isShown.deepClonePolymorphic(),
      _items.deepClonePolymorphic(),
      _selectedIndex.deepClonePolymorphic(),
      _lastVisibleIndex.deepClonePolymorphic(),
      _calculating.deepClonePolymorphic(),
      _focusDegree.deepClonePolymorphic(),
      _prefix.deepClonePolymorphic(),
      _itemSelected.deepClonePolymorphic(),
      _queryItems.deepClonePolymorphic(),
      suppressJavadoc,
      suppressDefaultCharFilters,
      _summaryInfoPopup.deepClonePolymorphic(),
      _previewItem.deepClonePolymorphic(),
      _mayHaveCustomPreview.deepClonePolymorphic()
    )
  }
}
