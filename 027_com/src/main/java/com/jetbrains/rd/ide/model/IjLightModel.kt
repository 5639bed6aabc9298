package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.AsyncRdMap
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The light client's handover of its projects to a host: the projects whose handover the client gave up on, with its reason.
 */
class IjLightModel private constructor(
    private val _lightProjectHandoverFailures: AsyncRdMap<RdProjectId, String>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {

        override fun registerSerializersCore(serializers: ISerializers)  {
        }

        /**
         * Taken from the model's name (the generated value is not in the repo), so a peer built from the original model may report
         * another one.
         */
        const val serializationHash = -2770526016226245226L
    }
    override val serializersOwner: ISerializersOwner get() = IjLightModel
    override val serializationHash: Long get() = IjLightModel.serializationHash

    //fields
    val lightProjectHandoverFailures: IMutableViewableMap<RdProjectId, String> get() = _lightProjectHandoverFailures
    //initializer
    init {
        bindableChildren.add("lightProjectHandoverFailures" to _lightProjectHandoverFailures)
    }

    //primary constructor
    constructor(
    ) : this(
        AsyncRdMap<RdProjectId, String>(RdProjectId, FrameworkMarshallers.String)
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IjLightModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): IjLightModel   {
        return IjLightModel()
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}

/**
 * The protocol's light-client model, created on first access and reused after.
 */
val IProtocol.ijLightModel get() = getOrCreateExtension(IjLightModel::class) { IjLightModel() }
