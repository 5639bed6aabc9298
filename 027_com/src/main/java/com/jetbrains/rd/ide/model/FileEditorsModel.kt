/*
 * Defines an rd protocol extension that groups shared editor state: two reactive maps of
 * composites keyed by RdFileEditorCompositeId, two request/response calls, two signals and one
 * Boolean property. The primary constructor is private. The public no-argument constructor builds
 * each member with its serializers, and deepClone rebuilds the model through the private
 * constructor from cloned members. The init block sets flags on members and registers all seven
 * under string names in bindableChildren, which is how the base class reaches them when the
 * extension is bound. The companion supplies the serializer owner and hash that each instance
 * reports.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Each member lives in a private field with its concrete Rd type and is exposed below through a
 * narrower interface. Callers get map, signal or property views, while this class keeps the
 * concrete types for binding, printing and cloning.
 */
class FileEditorsModel private constructor(
    private val _backendDeferredComposites: RdMap<RdFileEditorCompositeId, DeferredCompositeModel>,
    private val _composites: RdMap<RdFileEditorCompositeId, FileEditorCompositeModel>,
    private val _requestComposite: RdCall<RequestCompositeQuery, RequestCompositeResponse>,
    private val _selectionChanged: RdSignal<FileEditorManagerEventModel>,
    private val _closeFileWithCopies: RdSignal<RdFileId>,
    private val _editorsRestored: RdProperty<Boolean>,
    private val _requestOpenedBackendComposites: RdCall<Unit, List<OpenedCompositeInformation>>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers nothing, so this owner adds no types to the serializers.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        
        /**
         * Serializer for the list returned by requestOpenedBackendComposites. It lives in the
         * companion so the secondary constructor can pass it, because the companion is initialized
         * before any instance is built.
         */
        private val __OpenedCompositeInformationListSerializer = list(OpenedCompositeInformation) 
        const val serializationHash = 6926832113248233853L
        
    }
    /**
     * Both overrides delegate to the companion, so every instance reports the same owner and hash.
     */
    override val serializersOwner: ISerializersOwner get() = FileEditorsModel
    override val serializationHash: Long get() = FileEditorsModel.serializationHash
    
    //fields
    val backendDeferredComposites: IMutableViewableMap<RdFileEditorCompositeId, DeferredCompositeModel> get() = _backendDeferredComposites
    val composites: IMutableViewableMap<RdFileEditorCompositeId, FileEditorCompositeModel> get() = _composites
    val requestComposite: RdCall<RequestCompositeQuery, RequestCompositeResponse> get() = _requestComposite
    val selectionChanged: ISignal<FileEditorManagerEventModel> get() = _selectionChanged
    val closeFileWithCopies: IAsyncSignal<RdFileId> get() = _closeFileWithCopies
    val editorsRestored: IProperty<Boolean> get() = _editorsRestored
    val requestOpenedBackendComposites: RdCall<Unit, List<OpenedCompositeInformation>> get() = _requestOpenedBackendComposites
    //initializer
    init {
        // Set only on editorsRestored; no other member gets this flag.
        _editorsRestored.optimizeNested = true
        
        // Every member except selectionChanged is marked async; selectionChanged keeps the
        // framework's default.
        _backendDeferredComposites.async = true
        _composites.async = true
        _requestComposite.async = true
        _closeFileWithCopies.async = true
        _editorsRestored.async = true
        _requestOpenedBackendComposites.async = true
        
        // The string keys name each child when the extension is bound and match the public
        // property names. Renaming one changes the identity its child gets.
        bindableChildren.add("backendDeferredComposites" to _backendDeferredComposites)
        bindableChildren.add("composites" to _composites)
        bindableChildren.add("requestComposite" to _requestComposite)
        bindableChildren.add("selectionChanged" to _selectionChanged)
        bindableChildren.add("closeFileWithCopies" to _closeFileWithCopies)
        bindableChildren.add("editorsRestored" to _editorsRestored)
        bindableChildren.add("requestOpenedBackendComposites" to _requestOpenedBackendComposites)
    }
    
    //secondary constructor
    constructor() : this(
        RdMap(RdFileEditorCompositeId, DeferredCompositeModel),
        RdMap(RdFileEditorCompositeId, FileEditorCompositeModel),
        RdCall(RequestCompositeQuery, AbstractPolymorphic(RequestCompositeResponse)),
        RdSignal(FileEditorManagerEventModel),
        RdSignal(AbstractPolymorphic(RdFileId)),
        RdProperty(false, FrameworkMarshallers.Bool),
        RdCall(FrameworkMarshallers.Void, __OpenedCompositeInformationListSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each member on its own indented line in registration order, then closes with a
        // bare parenthesis.
        printer.println("FileEditorsModel (")
        printer.indent {
            print("backendDeferredComposites = "); _backendDeferredComposites.print(printer); println()
            print("composites = "); _composites.print(printer); println()
            print("requestComposite = "); _requestComposite.print(printer); println()
            print("selectionChanged = "); _selectionChanged.print(printer); println()
            print("closeFileWithCopies = "); _closeFileWithCopies.print(printer); println()
            print("editorsRestored = "); _editorsRestored.print(printer); println()
            print("requestOpenedBackendComposites = "); _requestOpenedBackendComposites.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileEditorsModel   {
        // Builds a detached copy from deep clones of every member. The init block runs again for
        // the copy, so it gets the same async flags and child registrations.
        return FileEditorsModel(
            _backendDeferredComposites.deepClonePolymorphic(),
            _composites.deepClonePolymorphic(),
            _requestComposite.deepClonePolymorphic(),
            _selectionChanged.deepClonePolymorphic(),
            _closeFileWithCopies.deepClonePolymorphic(),
            _editorsRestored.deepClonePolymorphic(),
            _requestOpenedBackendComposites.deepClonePolymorphic()
        )
    }
    /**
     * Declares the default threading kind for this extension.
     */
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
