/*
 * RdSolutionProperties bundles five reactive properties: a nullable active configuration and
 * platform, plus four optional values (the list of configurations and platforms, a design-time
 * build cache strategy, a set of cache dump modes, and a revalidation mode). The companion
 * marshaller writes the object's RdId and then each property in a fixed order, and read consumes
 * them in that same order, so the two must always change together. Both init blocks run on every
 * construction path: they set the optimizeNested flag on each property and register each property
 * by name in bindableChildren. Instances come only from read, the internal no-argument constructor
 * (which starts with empty properties), or deepClone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

import java.util.EnumSet

import kotlin.reflect.KClass

/**
 * The primary constructor is private, so outside code cannot pass in property objects that were
 * built with the wrong serializers.
 */
class RdSolutionProperties private constructor(
    private val _activeConfigurationPlatform: RdProperty<RdConfigurationAndPlatform?>,
    private val _configurationsAndPlatformsCollection: RdOptionalProperty<List<RdConfigurationAndPlatform>>,
    private val _designTimeBuildCacheStrategy: RdOptionalProperty<DesignTimeBuildCacheStrategy>,
    private val _designTimeBuildCacheDumpMode: RdOptionalProperty<EnumSet<DesignTimeBuildCacheDumpMode>>,
    private val _designTimeBuildRevalidationMode: RdOptionalProperty<DesignTimeBuildRevalidationMode>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdSolutionProperties> {
        override val _type: KClass<RdSolutionProperties> = RdSolutionProperties::class
        override val id get() = RdId(-2484156225245429231)
        /**
         * These two serializers are built once and shared by read and the secondary constructor,
         * so a freshly made property and one read from the buffer encode their values the same
         * way.
         */
        private val __RdConfigurationAndPlatformNullableSerializer = RdConfigurationAndPlatform.nullable()
        private val __RdConfigurationAndPlatformListSerializer = RdConfigurationAndPlatform.list()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSolutionProperties  {
            // The id comes first because write emits value.rdid before any property; withId below
            // attaches it to the rebuilt object.
            val _id = RdId.read(buffer)
            // The order of these five reads must match the order of the writes in write, or each
            // property would decode another property's bytes.
            val _activeConfigurationPlatform = RdProperty.read(ctx, buffer, __RdConfigurationAndPlatformNullableSerializer)
            val _configurationsAndPlatformsCollection = RdOptionalProperty.read(ctx, buffer, __RdConfigurationAndPlatformListSerializer)
            val _designTimeBuildCacheStrategy = RdOptionalProperty.read(ctx, buffer, DesignTimeBuildCacheStrategy.marshaller)
            val _designTimeBuildCacheDumpMode = RdOptionalProperty.read(ctx, buffer, DesignTimeBuildCacheDumpMode.marshaller)
            val _designTimeBuildRevalidationMode = RdOptionalProperty.read(ctx, buffer, DesignTimeBuildRevalidationMode.marshaller)
            // The result of withId is cast back to RdSolutionProperties so the read method returns
            // the concrete type.
            return RdSolutionProperties(_activeConfigurationPlatform, _configurationsAndPlatformsCollection, _designTimeBuildCacheStrategy, _designTimeBuildCacheDumpMode, _designTimeBuildRevalidationMode).withId(_id) as RdSolutionProperties
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSolutionProperties)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._activeConfigurationPlatform)
            RdOptionalProperty.write(ctx, buffer, value._configurationsAndPlatformsCollection)
            RdOptionalProperty.write(ctx, buffer, value._designTimeBuildCacheStrategy)
            RdOptionalProperty.write(ctx, buffer, value._designTimeBuildCacheDumpMode)
            RdOptionalProperty.write(ctx, buffer, value._designTimeBuildRevalidationMode)
        }
        
        
    }
    //fields
    val activeConfigurationPlatform: IProperty<RdConfigurationAndPlatform?> get() = _activeConfigurationPlatform
    /**
     * The four IOptProperty views may hold no value at all, whereas activeConfigurationPlatform
     * always holds a value that may be null.
     */
    val configurationsAndPlatformsCollection: IOptProperty<List<RdConfigurationAndPlatform>> get() = _configurationsAndPlatformsCollection
    val designTimeBuildCacheStrategy: IOptProperty<DesignTimeBuildCacheStrategy> get() = _designTimeBuildCacheStrategy
    val designTimeBuildCacheDumpMode: IOptProperty<EnumSet<DesignTimeBuildCacheDumpMode>> get() = _designTimeBuildCacheDumpMode
    val designTimeBuildRevalidationMode: IOptProperty<DesignTimeBuildRevalidationMode> get() = _designTimeBuildRevalidationMode
    //initializer
    init {
        // Every property gets the same flag, and a property added to this class should get it too.
        _activeConfigurationPlatform.optimizeNested = true
        _configurationsAndPlatformsCollection.optimizeNested = true
        _designTimeBuildCacheStrategy.optimizeNested = true
        _designTimeBuildCacheDumpMode.optimizeNested = true
        _designTimeBuildRevalidationMode.optimizeNested = true
    }
    
    init {
        // Each property is registered under its field name as a bindable child of this object; a
        // new field also needs an entry in read, write, print and deepClone.
        bindableChildren.add("activeConfigurationPlatform" to _activeConfigurationPlatform)
        bindableChildren.add("configurationsAndPlatformsCollection" to _configurationsAndPlatformsCollection)
        bindableChildren.add("designTimeBuildCacheStrategy" to _designTimeBuildCacheStrategy)
        bindableChildren.add("designTimeBuildCacheDumpMode" to _designTimeBuildCacheDumpMode)
        bindableChildren.add("designTimeBuildRevalidationMode" to _designTimeBuildRevalidationMode)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdProperty<RdConfigurationAndPlatform?>(null, __RdConfigurationAndPlatformNullableSerializer),
        RdOptionalProperty<List<RdConfigurationAndPlatform>>(__RdConfigurationAndPlatformListSerializer),
        RdOptionalProperty<DesignTimeBuildCacheStrategy>(DesignTimeBuildCacheStrategy.marshaller),
        RdOptionalProperty<EnumSet<DesignTimeBuildCacheDumpMode>>(DesignTimeBuildCacheDumpMode.marshaller),
        RdOptionalProperty<DesignTimeBuildRevalidationMode>(DesignTimeBuildRevalidationMode.marshaller)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdSolutionProperties (")
        printer.indent {
            print("activeConfigurationPlatform = "); _activeConfigurationPlatform.print(printer); println()
            print("configurationsAndPlatformsCollection = "); _configurationsAndPlatformsCollection.print(printer); println()
            print("designTimeBuildCacheStrategy = "); _designTimeBuildCacheStrategy.print(printer); println()
            print("designTimeBuildCacheDumpMode = "); _designTimeBuildCacheDumpMode.print(printer); println()
            print("designTimeBuildRevalidationMode = "); _designTimeBuildRevalidationMode.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdSolutionProperties   {
        // deepClone passes clones of all five properties to the private constructor, so the copy
        // shares no property objects with the source; unlike read, it attaches no id.
        return RdSolutionProperties(
            _activeConfigurationPlatform.deepClonePolymorphic(),
            _configurationsAndPlatformsCollection.deepClonePolymorphic(),
            _designTimeBuildCacheStrategy.deepClonePolymorphic(),
            _designTimeBuildCacheDumpMode.deepClonePolymorphic(),
            _designTimeBuildRevalidationMode.deepClonePolymorphic()
        )
    }
}
