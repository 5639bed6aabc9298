/*
 * On app session start, takes a retarget token from the application-level RdEelTransportRegistry
 * and launches a coroutine on the session lifetime. The coroutine waits for host IDE info to build
 * an RdEelDescriptor and wraps the session's Rd protocol connection in a transport. It hands both,
 * with the token, to the registry, and only if that succeeds runs eel initialization for the
 * descriptor on the IO dispatcher.
 */
package com.jetbrains.thinclient.eel

import com.intellij.openapi.application.application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.frontend.split.base.core.ThinClientProjectUtil
import com.intellij.platform.frontend.split.base.eel.RdEelDescriptor
import com.intellij.platform.frontend.split.base.eel.RdEelTransport
import com.intellij.platform.frontend.split.base.eel.RdEelTransportRegistry
import com.intellij.platform.frontend.split.base.eel.RdProtocolEelTransportProvider
import com.jetbrains.rd.ide.model.RdEelOsFamily
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.FrontendHostIdeInfoHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class FrontendRdEelInitializer : ClientSessionListener {
    override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
        val registry = application.service<RdEelTransportRegistry>()
        // The token is taken synchronously, before the coroutine starts, and is later passed to
        // retarget along with the new descriptor and transport.
        val token = registry.beginRetarget()
        lifetime.launch {
            registerRdTarget(session, registry, token)
        }
    }

    companion object {
        suspend fun awaitRdEelDescriptor(): RdEelDescriptor {
            val hostIdeInfo = application.service<FrontendHostIdeInfoHolder>().awaitHostInfo()
            val rdTargetId = hostIdeInfo.rdMachineId
            val eelOsFamily = hostIdeInfo.eelOsFamily.toEelOsFamily()
            return RdEelDescriptor(eelOsFamily, rdTargetId)
        }
    }

    private suspend fun registerRdTarget(clientAppSession: ClientAppSession, registry: RdEelTransportRegistry, token: RdEelTransportRegistry.RetargetRequest) {
        val descriptor = awaitRdEelDescriptor()
        val connection = RdProtocolEelTransportProvider.createConnection(clientAppSession)
        val transport = RdEelTransport.RdProtocol(connection)
        // If the coroutine was cancelled while suspended in the awaits above, ensureActive throws
        // here, so a cancelled run never reaches retarget.
        val mutline = currentCoroutineContext()
        mutline.ensureActive()

        val retargeted = registry.retarget(descriptor, transport, token)
        if (!retargeted) return
        withContext(Dispatchers.IO) {
            ThinClientProjectUtil.runEelInitialization(descriptor)
        }
    }
}

/**
 * The when has no else branch, so each RdEelOsFamily constant needs a mapping here or this stops
 * compiling.
 */
private fun RdEelOsFamily.toEelOsFamily(): EelOsFamily =
    when (this) {
        RdEelOsFamily.Posix -> EelOsFamily.Posix
        RdEelOsFamily.Windows -> EelOsFamily.Windows
    }
