/*
 * Holds one popup's search session as a bindable model: a fixed popup key plus seven remote
 * children, namely a signal for executed items, an optional input property, a signal for result
 * lists and four request/response calls. Every instance comes through the private primary
 * constructor, reached from the public one-argument constructor, from the companion's read and
 * from deepClone, so the two init blocks apply to all of them. Serialization writes the object's
 * id, then the key, then each child in one fixed order, and read consumes them in that same order.
 * Binding reaches the children only because the second init block registers them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class SearchPopup private constructor(
    val currentPopupKey: GotoKey,
    private val _itemExecutedSignal: RdSignal<SearchItemData>,
    private val _input: RdOptionalProperty<GotoInputWithId>,
    private val _getItemsTask: RdSignal<GotoResultListBase>,
    private val _createUsagesSession: RdCall<Unit, Int>,
    private val _getNames: RdCall<GotoInput, GotoResultListBase>,
    private val _createUsageSessionWithPattern: RdCall<String, Int>,
    private val _itemExecuted: RdCall<SearchItemData, Boolean>
) : RdBindableBase() {
    /**
     * The field order here must match the companion's read step for step; writing a child in a
     * different position would make the reader decode the wrong type from the buffer.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        rdid.write(buffer)
        // The key goes through the polymorphic writer, so a subtype of GotoKey is written with its
        // own type information and read back through readPolymorphic.
        ctx.serializers.writePolymorphic(ctx, buffer, currentPopupKey)
        RdSignal.write(ctx, buffer, _itemExecutedSignal)
        RdOptionalProperty.write(ctx, buffer, _input)
        RdSignal.write(ctx, buffer, _getItemsTask)
        RdCall.write(ctx, buffer, _createUsagesSession)
        RdCall.write(ctx, buffer, _getNames)
        RdCall.write(ctx, buffer, _createUsageSessionWithPattern)
        RdCall.write(ctx, buffer, _itemExecuted)
    }

    //companion
    
    companion object : IMarshaller<SearchPopup> {
        override val _type: KClass<SearchPopup> = SearchPopup::class
        
        override val id: RdId get() = RdId(553546568475562449)
        
        /**
         * The id is read first and reapplied with withId at the end, so the rebuilt object keeps
         * the identity it was written with.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SearchPopup {
            val _id = RdId.read(buffer)
            val currentPopupKey = ctx.serializers.readPolymorphic(ctx, buffer, GotoKey)
            val _itemExecutedSignal = RdSignal.read(ctx, buffer, SearchItemData)
            val _input = RdOptionalProperty.read(ctx, buffer, GotoInputWithId)
            // Result lists are wrapped in AbstractPolymorphic, so each value carries its concrete
            // subtype of GotoResultListBase instead of being decoded as the base type.
            val _getItemsTask = RdSignal.read(ctx, buffer, AbstractPolymorphic(GotoResultListBase))
            // This call takes no argument, so its request side uses the Void marshaller while its
            // Unit type parameter stands for it.
            val _createUsagesSession = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FrameworkMarshallers.Int)
            val _getNames = RdCall.read(ctx, buffer, GotoInput, AbstractPolymorphic(GotoResultListBase))
            val _createUsageSessionWithPattern = RdCall.read(ctx, buffer, FrameworkMarshallers.String, FrameworkMarshallers.Int)
            val _itemExecuted = RdCall.read(ctx, buffer, SearchItemData, FrameworkMarshallers.Bool)
            return SearchPopup(currentPopupKey,
                _itemExecutedSignal,
                _input,
                _getItemsTask,
                _createUsagesSession,
                _getNames,
                _createUsageSessionWithPattern,
                _itemExecuted).withId(_id) as SearchPopup
        }
        
        /**
         * Delegates to the instance's private write, which can reach the private child fields.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SearchPopup)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //fields
    val itemExecutedSignal: ISignal<SearchItemData> get() = _itemExecutedSignal
    val input: IOptProperty<GotoInputWithId> get() = _input
    val getItemsTask: IAsyncSignal<GotoResultListBase> get() = _getItemsTask
    val createUsagesSession: RdCall<Unit, Int> get() = _createUsagesSession
    val getNames: RdCall<GotoInput, GotoResultListBase> get() = _getNames
    val createUsageSessionWithPattern: RdCall<String, Int> get() = _createUsageSessionWithPattern
    val itemExecuted: RdCall<SearchItemData, Boolean> get() = _itemExecuted
    //initializer
    init {
        // These flags are set in init, so instances made by read and by deepClone get them too;
        // six of the seven children are marked async, and itemExecutedSignal is the one left out.
        _input.optimizeNested = true
        _input.async = true
        _getItemsTask.async = true
        _createUsagesSession.async = true
        _getNames.async = true
        _createUsageSessionWithPattern.async = true
        _itemExecuted.async = true
    }
    
    init {
        // Each child is registered under a name so it takes part in binding with this object;
        // currentPopupKey is plain data and is not registered.
        bindableChildren.add("itemExecutedSignal" to _itemExecutedSignal)
        bindableChildren.add("input" to _input)
        bindableChildren.add("getItemsTask" to _getItemsTask)
        bindableChildren.add("createUsagesSession" to _createUsagesSession)
        bindableChildren.add("getNames" to _getNames)
        bindableChildren.add("createUsageSessionWithPattern" to _createUsageSessionWithPattern)
        bindableChildren.add("itemExecuted" to _itemExecuted)
    }
    
    //secondary constructor
    constructor(
        currentPopupKey: GotoKey
    ) : this(
        currentPopupKey,
        RdSignal(SearchItemData),
        RdOptionalProperty(GotoInputWithId),
        RdSignal(AbstractPolymorphic(GotoResultListBase)),
        RdCall(FrameworkMarshallers.Void, FrameworkMarshallers.Int),
        RdCall(GotoInput, AbstractPolymorphic(GotoResultListBase)),
        RdCall(FrameworkMarshallers.String, FrameworkMarshallers.Int),
        RdCall(SearchItemData, FrameworkMarshallers.Bool)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the key and each child on its own indented line between the opening and closing
        // brackets.
        printer.println("SearchPopup (")
        printer.indent {
            print("currentPopupKey = "); currentPopupKey.print(printer); println()
            print("itemExecutedSignal = "); _itemExecutedSignal.print(printer); println()
            print("input = "); _input.print(printer); println()
            print("getItemsTask = "); _getItemsTask.print(printer); println()
            print("createUsagesSession = "); _createUsagesSession.print(printer); println()
            print("getNames = "); _getNames.print(printer); println()
            print("createUsageSessionWithPattern = "); _createUsageSessionWithPattern.print(printer); println()
            print("itemExecuted = "); _itemExecuted.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SearchPopup   {
        // The clone shares the same currentPopupKey instance but gets deep copies of every child,
        // and it does not copy the rdid, because withId is not applied.
        return SearchPopup(
            currentPopupKey,
            _itemExecutedSignal.deepClonePolymorphic(),
            _input.deepClonePolymorphic(),
            _getItemsTask.deepClonePolymorphic(),
            _createUsagesSession.deepClonePolymorphic(),
            _getNames.deepClonePolymorphic(),
            _createUsageSessionWithPattern.deepClonePolymorphic(),
            _itemExecuted.deepClonePolymorphic()
        )
    }
}
