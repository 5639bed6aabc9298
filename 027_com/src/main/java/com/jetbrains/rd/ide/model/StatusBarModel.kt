/*
 * Defines a protocol extension that holds a single reactive map from string ids to WidgetModel
 * values. The map is the extension's only bindable child, registered under the name "id2Widgets".
 * The public no-arg constructor builds the map, and deepClone rebuilds the model from a copy of
 * it.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The primary constructor is private. Callers use the no-arg constructor, which pairs a String key
 * marshaller with AbstractPolymorphic(WidgetModel) for values, so entries go through the
 * polymorphic marshaller for WidgetModel.
 */
class StatusBarModel private constructor(
    private val _id2Widgets: RdMap<String, WidgetModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * No serializers are registered by this owner; the value marshaller is passed straight to
         * the map.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        const val serializationHash = -7663521600116366013L
        
    }
    override val serializersOwner: ISerializersOwner get() = StatusBarModel
    override val serializationHash: Long get() = StatusBarModel.serializationHash
    
    //fields
    val id2Widgets: IMutableViewableMap<String, WidgetModel> get() = _id2Widgets
    //initializer
    init {
        // This child name labels the map when the extension is bound.
        bindableChildren.add("id2Widgets" to _id2Widgets)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdMap<String, WidgetModel>(FrameworkMarshallers.String, AbstractPolymorphic(WidgetModel))
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("StatusBarModel (")
        printer.indent {
            // The map prints its own contents inside the indented block.
            print("id2Widgets = "); _id2Widgets.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): StatusBarModel   {
        // The copied map goes through the private constructor, so the init block registers it as
        // the child of the new instance.
        return StatusBarModel(
            _id2Widgets.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
