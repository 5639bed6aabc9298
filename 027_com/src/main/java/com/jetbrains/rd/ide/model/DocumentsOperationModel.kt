/*
 * Bundles the reactive channels for shared document state: a map from RdDocumentId to
 * PatchEngineDocumentModel, a set of document ids to keep alive, three signals carrying a document
 * or text control id, and three calls that answer with versioned text, caret state or editor
 * state. The private no-argument constructor builds each channel with a polymorphic serializer for
 * its key or request type. Each channel is stored privately and exposed through a public getter.
 * The init blocks register every channel as a named bindable child, so binding the extension binds
 * all eight. Instances come from create, which registers IdeRoot's serializers on the protocol
 * before constructing the model.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdSet
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IMutableViewableSet
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * The primary constructor takes all eight channels so that deepClone can pass in cloned channels
 * and still run the same init blocks.
 */
class DocumentsOperationModel private constructor(
    private val _documents: RdMap<RdDocumentId, PatchEngineDocumentModel>,
    private val _keepAliveDocumentIds: RdSet<RdDocumentId>,
    private val _hostReleasedDocument: RdSignal<RdDocumentId>,
    private val _hostReleasedEditor: RdSignal<TextControlId>,
    private val _clientOpenedWithError: RdSignal<RdDocumentId>,
    private val _getDocumentText: RdCall<RdDocumentId, VersionedText>,
    private val _getEditorCaretState: RdCall<TextControlId, VersionedCarets>,
    private val _getEditorState: RdCall<TextControlId, VersionedEditorState>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers nothing of its own; the serializers for this model's types are registered
         * through IdeRoot.register in create.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        
        
        @JvmStatic
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): DocumentsOperationModel  {
            // Delegates to create, so both entry points register serializers the same way.
            return create(lifetime, protocol)
        }
        
        
        @JvmStatic
        @Deprecated("Use protocol.documentsOperationModel or revise the extension scope instead", ReplaceWith("protocol.documentsOperationModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): DocumentsOperationModel  {
            // Registration happens before construction, so the serializers that the channels rely
            // on are already in the protocol when the model is built.
            IdeRoot.register(protocol.serializers)
            
            return DocumentsOperationModel()
        }
        
        
        /**
         * Returned by the serializationHash override below; the model reports this fixed value
         * through that override.
         */
        const val serializationHash = 9053335241626493976L
        
    }
    /**
     * Points the framework at the companion object, so serializer registration for this extension
     * goes through registerSerializersCore.
     */
    override val serializersOwner: ISerializersOwner get() = DocumentsOperationModel
    override val serializationHash: Long get() = DocumentsOperationModel.serializationHash
    
    //fields
    val documents: IMutableViewableMap<RdDocumentId, PatchEngineDocumentModel> get() = _documents
    val keepAliveDocumentIds: IMutableViewableSet<RdDocumentId> get() = _keepAliveDocumentIds
    /**
     * Typed as ISignal, so callers can fire and subscribe without reaching RdSignal-specific
     * members; the same holds for the next two signals.
     */
    val hostReleasedDocument: ISignal<RdDocumentId> get() = _hostReleasedDocument
    val hostReleasedEditor: ISignal<TextControlId> get() = _hostReleasedEditor
    val clientOpenedWithError: ISignal<RdDocumentId> get() = _clientOpenedWithError
    /**
     * Calls are exposed as RdCall itself, so one side can start requests and the other can install
     * the handler on the same object.
     */
    val getDocumentText: RdCall<RdDocumentId, VersionedText> get() = _getDocumentText
    val getEditorCaretState: RdCall<TextControlId, VersionedCarets> get() = _getEditorCaretState
    val getEditorState: RdCall<TextControlId, VersionedEditorState> get() = _getEditorState
    //initializer
    init {
        // This init block runs before the next one, so the flag is already set when the set is
        // registered as a child.
        _keepAliveDocumentIds.optimizeNested = true
    }
    
    init {
        // The string names identify each channel when the extension is bound, so both sides must
        // use the same names.
        bindableChildren.add("documents" to _documents)
        bindableChildren.add("keepAliveDocumentIds" to _keepAliveDocumentIds)
        bindableChildren.add("hostReleasedDocument" to _hostReleasedDocument)
        bindableChildren.add("hostReleasedEditor" to _hostReleasedEditor)
        bindableChildren.add("clientOpenedWithError" to _clientOpenedWithError)
        bindableChildren.add("getDocumentText" to _getDocumentText)
        bindableChildren.add("getEditorCaretState" to _getEditorCaretState)
        bindableChildren.add("getEditorState" to _getEditorState)
    }
    
    //secondary constructor
    private constructor(): this(
        RdMap(AbstractPolymorphic(RdDocumentId), PatchEngineDocumentModel),
        RdSet(AbstractPolymorphic(RdDocumentId)),
        RdSignal(AbstractPolymorphic(RdDocumentId)),
        RdSignal(AbstractPolymorphic(TextControlId)),
        RdSignal(AbstractPolymorphic(RdDocumentId)),
        RdCall(AbstractPolymorphic(RdDocumentId), VersionedText),
        RdCall(AbstractPolymorphic(TextControlId), VersionedCarets),
        RdCall(AbstractPolymorphic(TextControlId), VersionedEditorState)
        )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints every channel on its own indented line between "DocumentsOperationModel (" and
        // ")".
        printer.println("DocumentsOperationModel (")
        printer.indent {
            print("documents = "); _documents.print(printer); println()
            print("keepAliveDocumentIds = "); _keepAliveDocumentIds.print(printer); println()
            print("hostReleasedDocument = "); _hostReleasedDocument.print(printer); println()
            print("hostReleasedEditor = "); _hostReleasedEditor.print(printer); println()
            print("clientOpenedWithError = "); _clientOpenedWithError.print(printer); println()
            print("getDocumentText = "); _getDocumentText.print(printer); println()
            print("getEditorCaretState = "); _getEditorCaretState.print(printer); println()
            print("getEditorState = "); _getEditorState.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DocumentsOperationModel   {
        // Clones each of the eight channels polymorphically, in primary-constructor order, so the
        // init blocks run again and register the clones as this copy's children.
        return DocumentsOperationModel(
            _documents.deepClonePolymorphic(),
            _keepAliveDocumentIds.deepClonePolymorphic(),
            _hostReleasedDocument.deepClonePolymorphic(),
            _hostReleasedEditor.deepClonePolymorphic(),
            _clientOpenedWithError.deepClonePolymorphic(),
            _getDocumentText.deepClonePolymorphic(),
            _getEditorCaretState.deepClonePolymorphic(),
            _getEditorState.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
