/*
 * Defines the find-usages extension attached to a Solution. It holds two list-of-strings
 * properties that share one serializer from the companion, and each is registered by name as a
 * bindable child. The public constructor leaves the optional list unset and the required list
 * empty. deepClone builds the copy through the private constructor, so the init block runs again
 * for the cloned properties.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/**
 * The find-usages extension of a solution: the usage filtering rules the backend can evaluate, and the ones the frontend's
 * usage view has turned on.
 */
class FindUsagesModel private constructor(
    private val _availableFilteringRuleIDs: RdOptionalProperty<List<String>>,
    private val _requestedFilteringRuleIDs: RdProperty<List<String>>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {

        /**
         * Registers nothing, because both properties use the string-list serializer below rather
         * than a registered type.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }


        /**
         * A single List<String> serializer, shared by both properties that the public constructor
         * creates.
         */
        private val __StringListSerializer = list(FrameworkMarshallers.String)

        const val serializationHash = 4414576466901311307L

    }
    override val serializersOwner: ISerializersOwner get() = FindUsagesModel
    /**
     * The instance value simply returns the companion constant.
     */
    override val serializationHash: Long get() = FindUsagesModel.serializationHash

    //fields
    val availableFilteringRuleIDs: IOptProperty<List<String>> get() = _availableFilteringRuleIDs
    /**
     * Read-write and always holds a value: it starts as an empty list. availableFilteringRuleIDs,
     * by contrast, has no value until one is set.
     */
    val requestedFilteringRuleIDs: IProperty<List<String>> get() = _requestedFilteringRuleIDs
    //initializer
    init {
        // Both properties get this setting before they are added as children below.
        _availableFilteringRuleIDs.optimizeNested = true
        _requestedFilteringRuleIDs.optimizeNested = true

        // Each property is added under its public name, which is also the label that print uses.
        bindableChildren.add("availableFilteringRuleIDs" to _availableFilteringRuleIDs)
        bindableChildren.add("requestedFilteringRuleIDs" to _requestedFilteringRuleIDs)
    }

    //primary constructor
    constructor(
    ) : this(
        RdOptionalProperty(FindUsagesModel.__StringListSerializer),
        RdProperty(emptyList(), FindUsagesModel.__StringListSerializer)
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FindUsagesModel (")
        printer.indent {
            print("availableFilteringRuleIDs = "); _availableFilteringRuleIDs.print(printer); println()
            print("requestedFilteringRuleIDs = "); _requestedFilteringRuleIDs.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FindUsagesModel   {
        // Uses the private constructor, so the cloned properties pass through init again. They get
        // optimizeNested and are registered as children of the new model rather than the original.
        return FindUsagesModel(
            _availableFilteringRuleIDs.deepClonePolymorphic(),
            _requestedFilteringRuleIDs.deepClonePolymorphic()
        )
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}

/**
 * Created on first access under this key, then reused on later reads.
 */
val Solution.findUsagesHost: FindUsagesModel get() = getOrCreateExtension("findUsagesHost", ::FindUsagesModel)
