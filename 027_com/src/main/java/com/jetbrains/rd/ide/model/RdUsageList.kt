/*
 * Holds one usage list as a bindable model node: a string id, a list of usage-item lists, two
 * calls, a signal and a map of filter results, all sent through a buffer by the companion
 * marshaller. Reading and writing use the same field order: the id, listId, an empty slot for
 * generatorPlease, and then each child in turn. After either step, the instance keeps an intern
 * scope named "UsagesInternScope" that is rooted at itself, and serializationContext returns that
 * scope. The five children are registered under fixed names when the object is built, so binding
 * this node binds them too.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.readVoid
import com.jetbrains.rd.framework.withInternRootsHere
import com.jetbrains.rd.framework.writeVoid
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class RdUsageList private constructor(
    val listId: String,
    val generatorPlease: Unit,
    private val _items: RdList<List<RdUsageBase>>,
    private val _navigateTo: RdCall<RdUsageNavigationData, Unit>,
    private val _navigateToGroup: RdSignal<RdUsageGroupNavigationData>,
    private val _updateItem: RdCall<Int, RdUsageUpdateInfo>,
    private val _filterResults: RdMap<String, RdUsageFilterResult>
) : RdBindableBase() {
    
    companion object : IMarshaller<RdUsageList> {
        override val _type: KClass<RdUsageList> = RdUsageList::class
        override val id: RdId get() = RdId(552690291601293754)
        
        /**
         * Fields must be consumed in exactly the order write emits them, or every later field is
         * read from the wrong bytes. generatorPlease carries no data: readVoid only consumes its
         * slot, and the value is always Unit.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageList  {
            val _id = RdId.read(buffer)
            val listId = buffer.readString()
            buffer.readVoid()
            val generatorPlease = Unit
            val _items = RdList.read(ctx, buffer, __RdUsageBaseListSerializer)
            val _navigateTo = RdCall.read(ctx, buffer, RdUsageNavigationData, FrameworkMarshallers.Void)
            val _navigateToGroup = RdSignal.read(ctx, buffer, RdUsageGroupNavigationData)
            val _updateItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, RdUsageUpdateInfo)
            val _filterResults = RdMap.read(ctx, buffer, FrameworkMarshallers.String, RdUsageFilterResult)
            // withId restores the id that was read from the buffer. The apply block then roots an
            // intern scope at this new instance, so nested values share that scope.
            return RdUsageList(listId, generatorPlease, _items, _navigateTo, _navigateToGroup, _updateItem, _filterResults).withId(_id).apply {
                mySerializationContext = ctx.withInternRootsHere(this, "UsagesInternScope")
            }
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageList)  {
            value.write(ctx, buffer)
        }
        
        /**
         * Each item is a list of values handled through AbstractPolymorphic over RdUsageBase, and
         * list() wraps that to serialize whole lists. The secondary constructor uses this same
         * serializer, so both sides agree.
         */
        private val __RdUsageBaseListSerializer = AbstractPolymorphic(RdUsageBase).list()
    }
    val items: IMutableViewableList<List<RdUsageBase>> get() = _items
    val navigateTo: RdCall<RdUsageNavigationData, Unit> get() = _navigateTo
    val navigateToGroup: ISignal<RdUsageGroupNavigationData> get() = _navigateToGroup
    val updateItem: RdCall<Int, RdUsageUpdateInfo> get() = _updateItem
    val filterResults: IMutableViewableMap<String, RdUsageFilterResult> get() = _filterResults
    /**
     * This stays null until read or write has run. Until then the getter below throws, and the
     * message includes location.
     */
    private var mySerializationContext : SerializationCtx? = null
    override val serializationContext : SerializationCtx
        get() {
            val ctx = mySerializationContext
            if (ctx != null) return ctx
            else {
                error("Attempting to get serialization context too soon for " + location)
            }
        }

    /**
     * Both flags are set in the constructor, before any binding can happen. Clones and instances
     * that have been read get them too, because every instance passes through this block.
     */
    init {
        _items.optimizeNested = true
        _updateItem.async = true
    }

    /**
     * Each child is registered under a fixed key, in the same order as the wire fields.
     */
    init {
        bindableChildren.add("items" to _items)
        bindableChildren.add("navigateTo" to _navigateTo)
        bindableChildren.add("navigateToGroup" to _navigateToGroup)
        bindableChildren.add("updateItem" to _updateItem)
        bindableChildren.add("filterResults" to _filterResults)
    }

    /**
     * Mirrors read field by field. The last line gives an instance that has been sent the same
     * intern scope that a received one gets.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        rdid.write(buffer)
        buffer.writeString(listId)
        buffer.writeVoid(generatorPlease)
        RdList.write(ctx, buffer, _items)
        RdCall.write(ctx, buffer, _navigateTo)
        RdSignal.write(ctx, buffer, _navigateToGroup)
        RdCall.write(ctx, buffer, _updateItem)
        RdMap.write(ctx, buffer, _filterResults)
        mySerializationContext = ctx.withInternRootsHere(this, "UsagesInternScope")
    }
    /**
     * Keeps listId and clones each child with deepClonePolymorphic, casting it back to its
     * concrete type. The clone has no serialization context until it is itself read or written.
     */
    override fun deepClone(): RdUsageList   {
        return RdUsageList(
            listId,
            generatorPlease,
            _items.deepClonePolymorphic() as RdList<List<RdUsageBase>>,
            _navigateTo.deepClonePolymorphic() as RdCall<RdUsageNavigationData, Unit>,
            _navigateToGroup.deepClonePolymorphic() as RdSignal<RdUsageGroupNavigationData>,
            _updateItem.deepClonePolymorphic() as RdCall<Int, RdUsageUpdateInfo>,
            _filterResults.deepClonePolymorphic() as RdMap<String, RdUsageFilterResult>
        )
    }
    /**
     * Builds fresh, empty children with the same marshallers that read uses: navigation data to
     * Void, Int to RdUsageUpdateInfo, and String keys to filter results.
     */
    constructor(
        listId: String,
        generatorPlease: Unit
    ) : this(
        listId,
        generatorPlease,
        RdList<List<RdUsageBase>>(__RdUsageBaseListSerializer),
        RdCall<RdUsageNavigationData, Unit>(RdUsageNavigationData, FrameworkMarshallers.Void),
        RdSignal<RdUsageGroupNavigationData>(RdUsageGroupNavigationData),
        RdCall<Int, RdUsageUpdateInfo>(FrameworkMarshallers.Int, RdUsageUpdateInfo),
        RdMap<String, RdUsageFilterResult>(FrameworkMarshallers.String, RdUsageFilterResult)
    )
    
    /**
     * The output looks like "RdUsageList (", then indented lines such as "listId = …", one per
     * field, then a closing ")".
     */
    override fun print(printer: PrettyPrinter)   {
        printer.println("RdUsageList (")
        printer.indent {
            print("listId = "); listId.print(printer); println()
            print("generatorPlease = "); generatorPlease.print(printer); println()
            print("items = "); _items.print(printer); println()
            print("navigateTo = "); _navigateTo.print(printer); println()
            print("navigateToGroup = "); _navigateToGroup.print(printer); println()
            print("updateItem = "); _updateItem.print(printer); println()
            print("filterResults = "); _filterResults.print(printer); println()
        }
        printer.print(")")
    }
}
