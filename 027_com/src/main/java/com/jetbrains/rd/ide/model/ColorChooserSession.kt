/*
 * Describes one color chooser session that the two sides share. It holds an optional project id,
 * the chooser options and two reactive signals that carry AbstractColor values, where null is
 * allowed. A session built locally creates fresh signals. A session read from the wire restores
 * its RdId and signals from the buffer. Both signals are registered as bindable children, so
 * binding the session also binds them. The public colorChanged and closed views expose only the
 * signal interface.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private because it takes the signal instances directly. Only read and
 * deepClone supply existing signals, and other callers use the secondary constructor.
 */
class ColorChooserSession private constructor(
    val projectId: RdProjectId?,
    val param: ColorChooserParam,
    private val _colorChanged: RdSignal<AbstractColor?>,
    private val _closed: RdSignal<AbstractColor?>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<ColorChooserSession> {
        override val _type: KClass<ColorChooserSession> = ColorChooserSession::class
        override val id: RdId get() = RdId(-4339143889303828469)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorChooserSession  {
            // The entity id comes first and is reattached with withId, so the rebuilt session
            // keeps the identity that its writer gave it.
            val _id = RdId.read(buffer)
            val projectId = buffer.readNullable { RdProjectId.read(ctx, buffer) }
            val param = ColorChooserParam.read(ctx, buffer)
            // Both signals use the same nullable polymorphic serializer, so a fired value may be
            // null or any registered AbstractColor subtype.
            val colorChanged = RdSignal.read(ctx, buffer, __AbstractColorNullableSerializer)
            val closed = RdSignal.read(ctx, buffer, __AbstractColorNullableSerializer)
            return ColorChooserSession(projectId, param, colorChanged, closed).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorChooserSession)  {
            // Writes fields in the same order that read consumes them: id, projectId with a
            // presence flag, param, colorChanged, closed.
            value.rdid.write(buffer)
            buffer.writeNullable(value.projectId) { RdProjectId.write(ctx, buffer, it) }
            ColorChooserParam.write(ctx, buffer, value.param)
            RdSignal.write(ctx, buffer, value._colorChanged)
            RdSignal.write(ctx, buffer, value._closed)
        }
        
        /**
         * Wraps polymorphic AbstractColor handling with null support. The companion methods and
         * the secondary constructor all share this one instance.
         */
        private val __AbstractColorNullableSerializer = AbstractPolymorphic(AbstractColor).nullable()
        
    }
    //fields
    val colorChanged: ISignal<AbstractColor?> get() = _colorChanged
    /**
     * Read-only views of the private signals.
     */
    val closed: ISignal<AbstractColor?> get() = _closed
    //initializer
    init {
        // The names given here label the children. Without these entries the signals would not be
        // bound along with the session and could not carry values.
        bindableChildren.add("colorChanged" to _colorChanged)
        bindableChildren.add("closed" to _closed)
    }
    
    //constructor
    constructor(
        projectId: RdProjectId?,
        param: ColorChooserParam
    ) : this(
        projectId,
        param,
        RdSignal(__AbstractColorNullableSerializer),
        RdSignal(__AbstractColorNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorChooserSession (")
        printer.indent {
            print("projectId = "); projectId.print(printer); println()
            print("param = "); param.print(printer); println()
            print("colorChanged = "); _colorChanged.print(printer); println()
            print("closed = "); _closed.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ColorChooserSession   {
        // projectId and param are reused as they are. Only the signals are deep-cloned, so the
        // copy has its own signal instances.
        return ColorChooserSession(
            projectId,
            param,
            _colorChanged.deepClonePolymorphic(),
            _closed.deepClonePolymorphic()
        )
    }
}
