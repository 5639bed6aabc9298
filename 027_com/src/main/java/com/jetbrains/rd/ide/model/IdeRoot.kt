package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner

/**
 * The root of the protocol models: registers the marshallers of every concrete model type, so that a
 * polymorphic value of any of them is read back by its id. The Ext models register it before they are built.
 */
class IdeRoot private constructor() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(com.jetbrains.codeWithMe.model.PortStrategy)
            serializers.register(com.jetbrains.codeWithMe.model.RdConnectionAcceptedSocketInputShutdown)
            serializers.register(com.jetbrains.codeWithMe.model.RdConnectionAcceptedSocketOutputShutdown)
            serializers.register(com.jetbrains.codeWithMe.model.RdConnectionClosed)
            serializers.register(com.jetbrains.codeWithMe.model.RdConnectionDestinationInputShutdown)
            serializers.register(com.jetbrains.codeWithMe.model.RdConnectionDestinationOutputShutdown)
            serializers.register(com.jetbrains.codeWithMe.model.RdConnectionKey)
            serializers.register(com.jetbrains.codeWithMe.model.RdConnectionOpened)
            serializers.register(com.jetbrains.codeWithMe.model.RdConnectionReady)
            serializers.register(com.jetbrains.codeWithMe.model.RdConnectionTraffic)
            serializers.register(com.jetbrains.codeWithMe.model.RdExposedPortInfo)
            serializers.register(com.jetbrains.codeWithMe.model.RdForwardedPortDescriptor)
            serializers.register(com.jetbrains.codeWithMe.model.RdPortDestinationAttached)
            serializers.register(com.jetbrains.codeWithMe.model.RdPortDirectionType)
            serializers.register(com.jetbrains.codeWithMe.model.RdPortId)
            serializers.register(com.jetbrains.codeWithMe.model.RdPortStateFailed)
            serializers.register(com.jetbrains.codeWithMe.model.RdPortStateListening)
            serializers.register(com.jetbrains.codeWithMe.model.RdPortStateNotInitialized)
            serializers.register(com.jetbrains.codeWithMe.model.RdPortType)
            serializers.register(com.jetbrains.codeWithMe.model.RdSocketAddress)
            serializers.register(com.jetbrains.rd.ide.model.RdFileIdInMem)
            serializers.register(com.jetbrains.rd.ide.model.RdFileIdNew)
        }
    }
}
