/*
 * Defines a protocol extension whose only content is a signal carrying a list of RemoteFileAddress
 * values. The signal is built with a list serializer shared through the companion object. It is
 * registered as a bindable child in init so it binds with the extension, and it is exposed
 * publicly only as ISignal. Printing and deep cloning both go through that one signal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class RemoteFileDownloadModel private constructor(
    private val _chooseTargetDirectoryAndDownloadFile: RdSignal<List<RemoteFileAddress>>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        // this model has no own serializers to register
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        /**
         * Built once from the element serializer and shared by every instance's signal, so each
         * fired value is a whole list encoded in one go.
         */
        private val __RemoteFileAddressListSerializer = RemoteFileAddress.list()
        
        const val serializationHash = 8768087012164996873L
        
    }
    override val serializersOwner: ISerializersOwner get() = RemoteFileDownloadModel
    override val serializationHash: Long get() = RemoteFileDownloadModel.serializationHash
    
    //fields
    val chooseTargetDirectoryAndDownloadFile: ISignal<List<RemoteFileAddress>> get() = _chooseTargetDirectoryAndDownloadFile
    //initializer
    init {
        // Registering the signal under this name ties its binding to the extension's binding;
        // without it the signal would not be connected to the protocol.
        bindableChildren.add("chooseTargetDirectoryAndDownloadFile" to _chooseTargetDirectoryAndDownloadFile)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdSignal<List<RemoteFileAddress>>(RemoteFileDownloadModel.__RemoteFileAddressListSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RemoteFileDownloadModel (")
        printer.indent {
            print("chooseTargetDirectoryAndDownloadFile = "); _chooseTargetDirectoryAndDownloadFile.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RemoteFileDownloadModel   {
        return RemoteFileDownloadModel(
            _chooseTargetDirectoryAndDownloadFile.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
