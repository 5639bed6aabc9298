package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.AsyncRdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The solutions a host publishes to a client, one per open project under a key of the host's, and the project whose window the
 * client should bring to front.
 */
class SolutionModel private constructor(
    private val _solutions: AsyncRdMap<Int, Solution>,
    private val _focusProjectWindow: RdProperty<RdProjectId?>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {

        override fun registerSerializersCore(serializers: ISerializers)  {
        }

        private val __RdProjectIdNullableSerializer = RdProjectId.nullable()

        /**
         * Taken from the model's name (the generated value is not in the repo), so a peer built from the original model may report
         * another one.
         */
        const val serializationHash = 6052327458466935185L
    }
    override val serializersOwner: ISerializersOwner get() = SolutionModel
    override val serializationHash: Long get() = SolutionModel.serializationHash

    //fields
    val solutions: IMutableViewableMap<Int, Solution> get() = _solutions
    val focusProjectWindow: IProperty<RdProjectId?> get() = _focusProjectWindow
    //initializer
    init {
        bindableChildren.add("solutions" to _solutions)
        bindableChildren.add("focusProjectWindow" to _focusProjectWindow)
    }

    //primary constructor
    constructor(
    ) : this(
        AsyncRdMap<Int, Solution>(FrameworkMarshallers.Int, Solution),
        RdProperty<RdProjectId?>(null, __RdProjectIdNullableSerializer)
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SolutionModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SolutionModel   {
        return SolutionModel()
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}

/**
 * The protocol's solution model, created on first access and reused after.
 */
val IProtocol.solutionModel get() = getOrCreateExtension(SolutionModel::class) { SolutionModel() }
