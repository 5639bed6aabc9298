/*
 * Defines a text-control extension holding one reactive, nullable BeControl property, plus the
 * marshaller that moves it over the rd protocol. On the wire, the entity id comes first and the
 * property state follows, and read rebuilds the object in that same order before attaching the id
 * with withId. The init block registers the property as a bindable child, so it takes part in
 * binding with the extension. Outside code sees only the IProperty view, while the RdProperty
 * stays private for serialization, printing and cloning.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class PermanentHeaderComponentTextControlExtension private constructor(
    private val _permanentHeaderComponent: RdProperty<BeControl?>
) : TextControlExtension()  {
    //companion
    
    companion object : IMarshaller<PermanentHeaderComponentTextControlExtension> {
        override val id: RdId get() = RdId(-7214826249275692060L)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<PermanentHeaderComponentTextControlExtension> = PermanentHeaderComponentTextControlExtension::class as KClass<PermanentHeaderComponentTextControlExtension>
        /**
         * Shared by read and the no-argument constructor; the nullable wrapper lets the property
         * hold null, and AbstractPolymorphic serializes whichever BeControl subtype is stored.
         */
        private val __BeControlNullableSerializer = AbstractPolymorphic(BeControl).nullable()
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PermanentHeaderComponentTextControlExtension  {
            // The id must be read before the property because write emits value.rdid first;
            // swapping either side would misread the stream.
            val _id = RdId.read(buffer)
            val _permanentHeaderComponent = RdProperty.read(ctx, buffer, __BeControlNullableSerializer)
            // withId gives the new object the id sent by the other side, so both ends refer to the
            // same entity.
            val res = PermanentHeaderComponentTextControlExtension(_permanentHeaderComponent).withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PermanentHeaderComponentTextControlExtension)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._permanentHeaderComponent)
        }
        
        
    }
    //fields
    val permanentHeaderComponent: IProperty<BeControl?> get() = _permanentHeaderComponent
    //initializer
    init {
        // The string key names the child for binding; it matches the property name used in print.
        bindableChildren.add("permanentHeaderComponent" to _permanentHeaderComponent)
    }
    
    //secondary constructor
    constructor() : this(
        RdProperty(null, __BeControlNullableSerializer)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PermanentHeaderComponentTextControlExtension (")
        printer.indent {
            print("permanentHeaderComponent = "); _permanentHeaderComponent.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PermanentHeaderComponentTextControlExtension  {
        // Builds a new extension around a deepClonePolymorphic copy of the property, so the clone
        // does not hold the same RdProperty object.
        return PermanentHeaderComponentTextControlExtension(_permanentHeaderComponent.deepClonePolymorphic()
        )
    }
}
