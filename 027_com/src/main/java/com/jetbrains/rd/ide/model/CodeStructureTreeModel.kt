/*
 * Defines an rd extension model made of eight entities: three optional Boolean properties, two
 * Boolean signals, a signal of RdDocumentId, an optional CodeStructureTreeNodesList property, and
 * a signal of CodeStructureNavigateTo. The private Rd fields are built by the no-argument internal
 * constructor with a marshaller per value type. They are exposed through public getters typed as
 * IOptProperty or ISignal, and are registered by name in init as bindable children so that they
 * bind together with the model. print and deepClone walk the same eight entities in the same
 * order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Takes already-built entities. The internal no-argument constructor creates fresh ones here, and
 * deepClone passes cloned ones.
 */
class CodeStructureTreeModel private constructor(
    private val _toolWindowVisible: RdOptionalProperty<Boolean>,
    private val _popupVisible: RdOptionalProperty<Boolean>,
    private val _navbarVisible: RdOptionalProperty<Boolean>,
    private val _pingLoadingToBackend: RdSignal<Boolean>,
    private val _pingLoadingToFrontend: RdSignal<Boolean>,
    private val _buildForDocument: RdSignal<RdDocumentId>,
    private val _treeNodes: RdOptionalProperty<CodeStructureTreeNodesList>,
    private val _navigateTo: RdSignal<CodeStructureNavigateTo>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        const val serializationHash = 664051418894201272L
        
    }
    /**
     * Both overrides point at the companion, so every instance reports the same serializer owner
     * and the same hash constant.
     */
    override val serializersOwner: ISerializersOwner get() = CodeStructureTreeModel
    override val serializationHash: Long get() = CodeStructureTreeModel.serializationHash
    
    //fields
    val toolWindowVisible: IOptProperty<Boolean> get() = _toolWindowVisible
    /**
     * Like the other public members, this returns the same private entity typed only as its
     * interface, hiding the Rd implementation class from callers.
     */
    val popupVisible: IOptProperty<Boolean> get() = _popupVisible
    val navbarVisible: IOptProperty<Boolean> get() = _navbarVisible
    val pingLoadingToBackend: ISignal<Boolean> get() = _pingLoadingToBackend
    val pingLoadingToFrontend: ISignal<Boolean> get() = _pingLoadingToFrontend
    val buildForDocument: ISignal<RdDocumentId> get() = _buildForDocument
    val treeNodes: IOptProperty<CodeStructureTreeNodesList> get() = _treeNodes
    val navigateTo: ISignal<CodeStructureNavigateTo> get() = _navigateTo
    //initializer
    init {
        // optimizeNested here and async below are set on exactly the four properties, never on the
        // three signals.
        _toolWindowVisible.optimizeNested = true
        _popupVisible.optimizeNested = true
        _navbarVisible.optimizeNested = true
        _treeNodes.optimizeNested = true
    }
    
    init {
        // Kotlin runs init blocks in declaration order, after the primary constructor has stored
        // its parameters, so every field is already assigned when these flags are set.
        _toolWindowVisible.async = true
        _popupVisible.async = true
        _navbarVisible.async = true
        _treeNodes.async = true
    }
    
    init {
        // Registers each entity with RdExtBase under a string name. An entity left out of this
        // list would not be bound along with the model.
        bindableChildren.add("toolWindowVisible" to _toolWindowVisible)
        bindableChildren.add("popupVisible" to _popupVisible)
        bindableChildren.add("navbarVisible" to _navbarVisible)
        bindableChildren.add("pingLoadingToBackend" to _pingLoadingToBackend)
        bindableChildren.add("pingLoadingToFrontend" to _pingLoadingToFrontend)
        bindableChildren.add("buildForDocument" to _buildForDocument)
        bindableChildren.add("treeNodes" to _treeNodes)
        bindableChildren.add("navigateTo" to _navigateTo)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdSignal(FrameworkMarshallers.Bool),
        RdSignal(FrameworkMarshallers.Bool),
        RdSignal(AbstractPolymorphic<RdDocumentId>(RdDocumentId)),
        RdOptionalProperty(CodeStructureTreeNodesList),
        RdSignal(CodeStructureNavigateTo)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Writes each entity's own printed form, one per line, inside an indented block, in the
        // same order as the registrations.
        printer.println("CodeStructureTreeModel (")
        printer.indent {
            print("toolWindowVisible = "); _toolWindowVisible.print(printer); println()
            print("popupVisible = "); _popupVisible.print(printer); println()
            print("navbarVisible = "); _navbarVisible.print(printer); println()
            print("pingLoadingToBackend = "); _pingLoadingToBackend.print(printer); println()
            print("pingLoadingToFrontend = "); _pingLoadingToFrontend.print(printer); println()
            print("buildForDocument = "); _buildForDocument.print(printer); println()
            print("treeNodes = "); _treeNodes.print(printer); println()
            print("navigateTo = "); _navigateTo.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeStructureTreeModel   {
        // Clones every entity with deepClonePolymorphic and hands the copies to the private
        // constructor. As a result, the copy's init blocks apply optimizeNested, async and the
        // child registrations again.
        return CodeStructureTreeModel(
            _toolWindowVisible.deepClonePolymorphic(),
            _popupVisible.deepClonePolymorphic(),
            _navbarVisible.deepClonePolymorphic(),
            _pingLoadingToBackend.deepClonePolymorphic(),
            _pingLoadingToFrontend.deepClonePolymorphic(),
            _buildForDocument.deepClonePolymorphic(),
            _treeNodes.deepClonePolymorphic(),
            _navigateTo.deepClonePolymorphic()
        )
    }
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
