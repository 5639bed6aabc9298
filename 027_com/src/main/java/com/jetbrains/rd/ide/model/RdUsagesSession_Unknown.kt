/*
 * Stands in for an RdUsagesSession whose concrete type id is not known on this side, so the object
 * can be held, printed, cloned and written back. Instances come from
 * RdUsagesSession.readUnknownInstance, and the marshaller's own read throws. Writing emits the id,
 * then the known fields in the order readUnknownInstance reads them, then the kept unknownBytes.
 * This lets the unrecognized trailing data pass through unchanged. The secondary constructor
 * creates new reactive members, so callers only supply plain values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class RdUsagesSession_Unknown (
    title: String,
    usages: RdUsageList,
    targets: RdUsageTargetList,
    navigateToSingleUsageImmediately: Boolean,
    _isSearchComplete: com.jetbrains.rd.framework.impl.RdOptionalProperty<Boolean>,
    _addPerformOperationAction: com.jetbrains.rd.framework.impl.RdCall<RdAddPerformOperationActionRequest, Unit>,
    _showOnDiagram: com.jetbrains.rd.framework.impl.RdSignal<Unit>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdUsagesSession(
    title, usages, targets, navigateToSingleUsageImmediately, _isSearchComplete, _addPerformOperationAction, _showOnDiagram
), com.jetbrains.rd.framework.IUnknownInstance   {
    
    /**
     * The marshaller is registered under this id, and its write is the only working path here.
     */
    companion object : com.jetbrains.rd.framework.IMarshaller<RdUsagesSession_Unknown> {
        override val _type: KClass<RdUsagesSession_Unknown> = RdUsagesSession_Unknown::class
        override val id: RdId = RdId(7340727655159750026)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer): RdUsagesSession_Unknown  {
            // Reading by this marshaller is refused with NotImplementedError. Deserialization of
            // unrecognized sessions must go through the abstract declaration's
            // readUnknownInstance, which knows the object size.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer, value: RdUsagesSession_Unknown)  {
            // Delegates to the private instance write so that it can reach the protected reactive
            // fields.
            value.write(ctx, buffer)
        }
        
        
    }
    /**
     * The field order here mirrors RdUsagesSession.readUnknownInstance exactly. Reordering these
     * calls would make a reread object take its bytes from the wrong fields.
     */
    private fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer)  {
        rdid.write(buffer)
        buffer.writeString(title)
        RdUsageList.write(ctx, buffer, usages)
        RdUsageTargetList.write(ctx, buffer, targets)
        buffer.writeBool(navigateToSingleUsageImmediately)
        com.jetbrains.rd.framework.impl.RdOptionalProperty.write(ctx, buffer, _isSearchComplete)
        com.jetbrains.rd.framework.impl.RdCall.write(ctx, buffer, _addPerformOperationAction)
        com.jetbrains.rd.framework.impl.RdSignal.write(ctx, buffer, _showOnDiagram)
        // The raw bytes are written last with no length prefix of their own. On reading, their
        // length is recovered as the object size minus the bytes the known fields took.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    /**
     * Builds a fresh optional property with the Bool serializer, and a call and a signal with the
     * Void serializer for Unit. The new property starts without a value.
     */
    constructor(
        title: String,
        usages: RdUsageList,
        targets: RdUsageTargetList,
        navigateToSingleUsageImmediately: Boolean,
        unknownId: RdId,
        unknownBytes: ByteArray
    )  : this (
        title,
        usages,
        targets,
        navigateToSingleUsageImmediately,
        com.jetbrains.rd.framework.impl.RdOptionalProperty(com.jetbrains.rd.framework.FrameworkMarshallers.Bool as com.jetbrains.rd.framework.ISerializer<Boolean>),
        com.jetbrains.rd.framework.impl.RdCall(RdAddPerformOperationActionRequest as com.jetbrains.rd.framework.ISerializer<RdAddPerformOperationActionRequest>, com.jetbrains.rd.framework.FrameworkMarshallers.Void as com.jetbrains.rd.framework.ISerializer<Unit>),
        com.jetbrains.rd.framework.impl.RdSignal(com.jetbrains.rd.framework.FrameworkMarshallers.Void as com.jetbrains.rd.framework.ISerializer<Unit>),
        unknownId,
        unknownBytes
    )
    /**
     * Prints each field on its own indented line inside "RdUsagesSession_Unknown ( ... )", reading
     * the reactive members through their protected fields.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUsagesSession_Unknown (")
        printer.indent {
            print("title = "); title.print(printer); println()
            print("usages = "); usages.print(printer); println()
            print("targets = "); targets.print(printer); println()
            print("navigateToSingleUsageImmediately = "); navigateToSingleUsageImmediately.print(printer); println()
            print("isSearchComplete = "); _isSearchComplete.print(printer); println()
            print("addPerformOperationAction = "); _addPerformOperationAction.print(printer); println()
            print("showOnDiagram = "); _showOnDiagram.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The lists and reactive members are cloned with deepClonePolymorphic. The title, flag,
     * unknownId and unknownBytes are passed as they are, so the clone refers to the same
     * unknownBytes array as the original.
     */
    override fun deepClone(): RdUsagesSession_Unknown   {
        return RdUsagesSession_Unknown(
            title,
            usages.deepClonePolymorphic(),
            targets.deepClonePolymorphic(),
            navigateToSingleUsageImmediately,
            _isSearchComplete.deepClonePolymorphic(),
            _addPerformOperationAction.deepClonePolymorphic(),
            _showOnDiagram.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
