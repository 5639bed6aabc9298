/*
 * Holds the reactive state of one type hierarchy tree: the base type name and container info, the
 * view style being observed, a flag for elements from this solution, a refresh signal with a
 * refreshing flag, a map from view style to tree view, and a signal that asks for a view to be
 * built. The companion's read and the private write handle the fields in the same fixed order, so
 * a change to one must be made in the other. Both install the "TypeHierarchyInternScope" intern
 * root as the serialization context. Each reactive field is registered as a named bindable child
 * so it binds with this node.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readArray
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.withInternRootsHere
import com.jetbrains.rd.framework.writeArray
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdTypeHierarchyTree private constructor(
    val supportedViews: Array<TypeHierarchyViewStyle>,
    private val _baseTypeName: RdProperty<String>,
    private val _baseTypeContainerInfo: RdProperty<String>,
    private val _viewToObserveChanges: RdProperty<TypeHierarchyViewStyle?>,
    private val _isShowingElementsFromThisSolution: RdProperty<Boolean>,
    private val _refresh: RdSignal<Unit>,
    private val _isRefreshing: RdProperty<Boolean>,
    private val _views: RdMap<TypeHierarchyViewStyle, RdTypeHierarchyTreeView>,
    private val _buildView: RdSignal<RdTypeHierarchyTreeBuildViewArgs>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdTypeHierarchyTree> {
        override val _type: KClass<RdTypeHierarchyTree> = RdTypeHierarchyTree::class
        override val id: RdId get() = RdId(7990183562381611828)
        /**
         * Nullable wrapper around the enum marshaller, so viewToObserveChanges can carry null. The
         * secondary constructor uses null as the starting value, and read uses the same wrapper.
         */
        private val __TypeHierarchyViewStyleNullableSerializer = TypeHierarchyViewStyle.marshaller.nullable()
        
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeHierarchyTree  {
            // The id is first on the wire, matching rdid.write in write, and withId below attaches
            // it to the new instance.
            val _id = RdId.read(buffer)
            // supportedViews is a plain enum array, not a reactive property. It is set only at
            // construction and is never added to bindableChildren.
            val supportedViews = buffer.readArray { buffer.readEnum<TypeHierarchyViewStyle>() }
            val _baseTypeName = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _baseTypeContainerInfo = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _viewToObserveChanges = RdProperty.read(ctx, buffer, __TypeHierarchyViewStyleNullableSerializer)
            val _isShowingElementsFromThisSolution = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _refresh = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _isRefreshing = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // Keys go through the enum marshaller. Values go through RdTypeHierarchyTreeView's
            // companion, which serves as their marshaller.
            val _views = RdMap.read(ctx, buffer, TypeHierarchyViewStyle.marshaller, RdTypeHierarchyTreeView)
            val _buildView = RdSignal.read(ctx, buffer, RdTypeHierarchyTreeBuildViewArgs)
            return RdTypeHierarchyTree(
                supportedViews,
                _baseTypeName,
                _baseTypeContainerInfo,
                _viewToObserveChanges,
                _isShowingElementsFromThisSolution,
                _refresh,
                _isRefreshing,
                _views,
                _buildView
            ).withId(_id).apply {
                // The context can only be set once the instance exists, which is why
                // mySerializationContext starts as null.
                mySerializationContext = ctx.withInternRootsHere(this, "TypeHierarchyInternScope")
            }
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeHierarchyTree)  {
            value.write(ctx, buffer)
        }
        
    }

    //fields
    val baseTypeName : IProperty<String> get() = _baseTypeName
    val baseTypeContainerInfo : IProperty<String> get() = _baseTypeContainerInfo
    val viewToObserveChanges : IProperty<TypeHierarchyViewStyle?> get() = _viewToObserveChanges
    val isShowingElementsFromThisSolution : IProperty<Boolean> get() = _isShowingElementsFromThisSolution
    val refresh : ISignal<Unit> get() = _refresh
    val isRefreshing : IProperty<Boolean> get() = _isRefreshing
    val views : IMutableViewableMap<TypeHierarchyViewStyle, RdTypeHierarchyTreeView> get() = _views
    val buildView : ISignal<RdTypeHierarchyTreeBuildViewArgs> get() = _buildView
    //initializer
    init {
        // Only the five scalar properties get this flag. The two signals and the map keep their
        // defaults.
        _baseTypeName.optimizeNested = true
        _baseTypeContainerInfo.optimizeNested = true
        _viewToObserveChanges.optimizeNested = true
        _isShowingElementsFromThisSolution.optimizeNested = true
        _isRefreshing.optimizeNested = true
    }
    
    init {
        // The string paired with each child is the name it is registered under. It matches the
        // field name and the label used in print.
        bindableChildren.add("baseTypeName" to _baseTypeName)
        bindableChildren.add("baseTypeContainerInfo" to _baseTypeContainerInfo)
        bindableChildren.add("viewToObserveChanges" to _viewToObserveChanges)
        bindableChildren.add("isShowingElementsFromThisSolution" to _isShowingElementsFromThisSolution)
        bindableChildren.add("refresh" to _refresh)
        bindableChildren.add("isRefreshing" to _isRefreshing)
        bindableChildren.add("views" to _views)
        bindableChildren.add("buildView" to _buildView)
    }
    
    //secondary constructor
    constructor(
        supportedViews: Array<TypeHierarchyViewStyle>
    ) : this(
        supportedViews,
        RdProperty("", FrameworkMarshallers.String),
        RdProperty("", FrameworkMarshallers.String),
        RdProperty(null, __TypeHierarchyViewStyleNullableSerializer),
        RdProperty(true, FrameworkMarshallers.Bool),
        RdSignal(FrameworkMarshallers.Void),
        RdProperty(false, FrameworkMarshallers.Bool),
        RdMap(TypeHierarchyViewStyle.marshaller, RdTypeHierarchyTreeView),
        RdSignal(RdTypeHierarchyTreeBuildViewArgs)
    )
    
    // serializes the id, the supported views and all children, then sets up the intern root
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // Writing the id first lets read restore it before it decodes any child.
        rdid.write(buffer)
        buffer.writeArray(supportedViews) { buffer.writeEnum(it) }
        RdProperty.write(ctx, buffer, _baseTypeName)
        RdProperty.write(ctx, buffer, _baseTypeContainerInfo)
        RdProperty.write(ctx, buffer, _viewToObserveChanges)
        RdProperty.write(ctx, buffer, _isShowingElementsFromThisSolution)
        RdSignal.write(ctx, buffer, _refresh)
        RdProperty.write(ctx, buffer, _isRefreshing)
        RdMap.write(ctx, buffer, _views)
        RdSignal.write(ctx, buffer, _buildView)
        // Set after the children are written, the same as read does after construction. Until one
        // of the two has run, serializationContext throws.
        this.mySerializationContext = ctx.withInternRootsHere(this, "TypeHierarchyInternScope")
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Each field goes on its own indented line. The closing parenthesis is printed without a
        // newline, so the caller decides how the line ends.
        printer.println("RdTypeHierarchyTree (")
        printer.indent {
            print("supportedViews = "); supportedViews.print(printer); println()
            print("baseTypeName = "); _baseTypeName.print(printer); println()
            print("baseTypeContainerInfo = "); _baseTypeContainerInfo.print(printer); println()
            print("viewToObserveChanges = "); _viewToObserveChanges.print(printer); println()
            print("isShowingElementsFromThisSolution = "); _isShowingElementsFromThisSolution.print(printer); println()
            print("refresh = "); _refresh.print(printer); println()
            print("isRefreshing = "); _isRefreshing.print(printer); println()
            print("views = "); _views.print(printer); println()
            print("buildView = "); _buildView.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdTypeHierarchyTree   {
        // The same supportedViews array reference is passed to the clone, while each reactive
        // child is cloned separately. The clone has no serialization context until it is written
        // or read.
        return RdTypeHierarchyTree(
            supportedViews,
            _baseTypeName.deepClonePolymorphic(),
            _baseTypeContainerInfo.deepClonePolymorphic(),
            _viewToObserveChanges.deepClonePolymorphic(),
            _isShowingElementsFromThisSolution.deepClonePolymorphic(),
            _refresh.deepClonePolymorphic(),
            _isRefreshing.deepClonePolymorphic(),
            _views.deepClonePolymorphic(),
            _buildView.deepClonePolymorphic()
        )
    }
    
    private var mySerializationContext: SerializationCtx? = null
    /**
     * Calls error with the object's location when accessed before read or write has assigned the
     * context.
     */
    override val serializationContext: SerializationCtx get() = mySerializationContext ?: error("Attempting to get serialization context too soon for $location")
    
}
