/*
 * Switches the host into unattended mode, where direct client connections are accepted or declined
 * by code rather than by a person. initUnattendedMode opens a listener inside a fresh lifetime
 * from SequentialLifetimes. When that lifetime ends, the cached connection details and the
 * published address are cleared, so a later init after exitUnattendedMode builds a new listener.
 * remoteDevDirectLink turns the published address, join token and certificate fingerprint into a
 * tcp link. Projects opened through prepareProject are tagged with their path, so a repeat open
 * returns the same project, and open projects are attached to the connection manager only while
 * unattended mode is on.
 */
package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.diagnostic.rethrowControlFlowException
import com.intellij.ide.impl.OpenProjectTaskBuilder
import com.intellij.ide.impl.ProjectUtil
import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.autolink.ExternalSystemUnlinkedProjectSettings
import com.intellij.openapi.fileEditor.FileEditorManagerKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.intellij.platform.PlatformProjectOpenProcessor
import com.intellij.platform.PlatformProjectOpenProcessor.Companion.configureToOpenDotIdeaOrCreateNewIfNotExists
import com.intellij.platform.project.setNewProjectId
import com.intellij.platform.remoteController.cli.UnattendedHostStatusHelper
import com.intellij.platform.split.connection.base.SelfSignedCertificate
import com.intellij.ui.ExperimentalUI
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.rd.platform.codeWithMe.fingerprint.HostFingerprint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.threading.SpinWait
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdserver.connection.ClientAcceptState
import com.jetbrains.rdserver.connection.remoteDevHostCertificate
import com.jetbrains.rdserver.startup.RdServerConnectionManager
import com.jetbrains.rdserver.startup.RdServerDirectConnectionsListener
import com.jetbrains.rdserver.startup.RdServerPort
import com.jetbrains.rdserver.startup.SecureClientData
import com.jetbrains.rdserver.startup.isRdLightBackend
import com.jetbrains.rdserver.unattendedHost.status.UnattendedHostDaemonLinkReporter
import kotlinx.coroutines.Dispatchers
import org.jetbrains.annotations.ApiStatus
import java.net.InetAddress
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

@ApiStatus.Internal
@Service(Service.Level.APP)
class UnattendedModeManagerImpl {
    companion object {
        private val logger = Logger.getInstance(UnattendedModeManagerImpl::class.java)

        fun getInstance(): UnattendedModeManagerImpl = service<UnattendedModeManagerImpl>()

        val UNATTENDED_HOST_PROJECT_PATH_KEY = Key<String>("UnattendedHostProjectPathKey")
        val UNATTENDED_HOST_PROJECT_LINK_KEY = Key<String>("UnattendedHostProjectLinkKey")

        /**
         * Matches an already open project by exact equality of the path string, so two spellings
         * of the same folder are opened separately. With lightProjectIds, the platform processor
         * is forced, .ipr lookup is skipped, and the ids are applied before project init. Returns
         * null when opening yields no project.
         */
        private suspend fun prepareProject(projectPath: String,
                                           lightProjectIds: LightProjectIds?,
                                           trustedByClient: Boolean? = null): Project? {
            // Only projects opened by this method carry the key, because it is set after a
            // successful open below.
            val alreadyOpenProjectForPath = ProjectManager.getInstanceIfCreated()?.openProjects?.firstOrNull { it.getUserData(UNATTENDED_HOST_PROJECT_PATH_KEY) == projectPath }
            if (alreadyOpenProjectForPath != null) {
                logger.info("Project at path '$projectPath' is already open")
                return alreadyOpenProjectForPath
            }

            val projectPathPath = Path.of(projectPath)

            // Null means the client sent no decision, which is always the case for openProject, so
            // the stored trust state is left untouched.
            if (trustedByClient != null) {
                recordClientTrustDecision(projectPathPath, trustedByClient)
            }

            val options = OpenProjectTaskBuilder().also { builder ->
                builder.configureToOpenDotIdeaOrCreateNewIfNotExists(projectPathPath, null)
                builder.forceOpenInNewFrame = true

                if (lightProjectIds != null) {
                    builder.preventIprLookup = true
                    // Uses the platform processor if one is offered, otherwise a new instance, so
                    // no other importer is picked for light projects.
                    builder.processorChooser = { processors -> processors.firstOrNull { it is PlatformProjectOpenProcessor } ?: PlatformProjectOpenProcessor() }
                }

                // Appending keeps any tasks already set by
                // configureToOpenDotIdeaOrCreateNewIfNotExists.
                builder.beforeInitTasks = builder.beforeInitTasks + { project ->
                    if (lightProjectIds != null) {
                        project.isRdLightBackend = true
                        project.rdProjectId = lightProjectIds.rdProjectId
                        project.setNewProjectId(lightProjectIds.kernelProjectId)
                        project.putUserData(FileEditorManagerKeys.DO_NOT_REOPEN_FILES, true)
                    }
                }

                builder.beforeOpenTasks = builder.beforeOpenTasks + { project ->
                    if (shouldTrustAllProjects) {
                        logger.info("Auto-link the project since the configuration contains 'trust all projects'")
                        ExternalSystemUnlinkedProjectSettings.getInstance(project).enabledAutoLink = true
                    }
                    // Continue opening.
                    true
                }
            }.build()

            logger.info("Opening or importing a project against path $projectPathPath")
            val project = ProjectUtil.openOrImportAsync(projectPathPath, options)

            if (project == null) {
                logger.info("Project is not defined after opening")
                return null
            }

            // Tagging lets a later call for the same path return this project from the check at
            // the top.
            project.putUserData(UNATTENDED_HOST_PROJECT_PATH_KEY, projectPath)
            return project
        }

        /**
         * Records the frontend's trust decision for the project on the backend.
         */
        private fun recordClientTrustDecision(projectPath: Path, trusted: Boolean) {
            logger.info("Recording the frontend's trust decision for '$projectPath': trusted=$trusted")

            try {
                TrustedProjects.setProjectTrusted(projectPath, trusted)
            } catch (e: Exception) {
                // Control-flow exceptions such as cancellation propagate. Any other failure is
                // only logged, and the project still opens without the trust decision being
                // recorded.
                rethrowControlFlowException(e)
                logger.warn("Cannot record the frontend's trust decision for $projectPath", e)
            }
        }

        /**
         * Re-read on every access. "true" or "1" enables it; an unset variable or any other value,
         * such as "yes", disables it.
         */
        val shouldTrustAllProjects: Boolean
            get() = System.getenv("REMOTE_DEV_TRUST_PROJECTS").toBooleanWithNumerics() == true

        /**
         * Matching is exact and case-sensitive, so "TRUE" or " 1" gives null.
         */
        fun String?.toBooleanWithNumerics(): Boolean? = when (this) {
            "true", "1" -> true
            "false", "0" -> false
            else -> null
        }
    }

    /**
     * Every lifetime here is nested in the service's lifetime, so ending it stops the connection
     * manager and any listener.
     */
    private val unattendedLifetime: LifetimeDefinition = service<UnattendedHostLifetimeService>().unattendedLifetime
    private val unattendedModeSequentialLifetimes = SequentialLifetimes(unattendedLifetime)
    /**
     * Stays Terminated until the first init, then holds the lifetime of the current listener.
     */
    var unattendedModeLifetime: Lifetime = Lifetime.Terminated
        private set

    private val _connectionManager = UnattendedHostConnectionManagerImpl(unattendedLifetime.createNested())
    val connectionManager: RdServerConnectionManager get() = _connectionManager

    var isUnattendedMode: Boolean = false
    /**
     * Only ever set to true here, so exitUnattendedMode does not turn no-token mode off.
     */
    private var noJoinToken = false

    /**
     * While details are cached, a second call returns them unchanged, ignoring new address, port
     * or noJoinToken values.
     */
    fun initUnattendedMode(address: InetAddress?, port: RdServerPort, noJoinToken: Boolean): DirectConnectionDetails {
        currentConnectionDetails?.let { return it }

        logger.info("Host switching to unattended mode, join requests will be denied/accepted programmatically..")
        isUnattendedMode = true
        if (noJoinToken) {
            UnattendedHostTokenService.getInstance().setNoTokenMode()
            this.noJoinToken = true
        }

        // Only logs. The call to next() below still ends any previous lifetime before starting a
        // new one.
        if (!unattendedModeSequentialLifetimes.isTerminated) {
            logger.error("Attempting to initialize RD mode while previous init lifetime is still alive")
        }

        // isUnattendedMode is already true at this point, so every currently open project gets
        // attached.
        ProjectManager.getInstanceIfCreated()?.openProjects?.forEach {
            attachToProjectIfNeeded(it)
        }

        val listenerLifetime = unattendedModeSequentialLifetimes.next()
        unattendedModeLifetime = listenerLifetime

        // Clearing the cache lets the next init create a new listener instead of returning stale
        // details.
        listenerLifetime.onTermination {
            currentConnectionDetails = null
        }
        listenerLifetime.launch(Dispatchers.IO) {
            // The cast assumes the certificate is self-signed data; any other type throws inside
            // this coroutine, which runs within the listener lifetime.
            val currentFingerprint = HostFingerprint((remoteDevHostCertificate.value as SelfSignedCertificate.SelfSignedCertificateData).fingerprint)
            val fingerprintJsonManager = FingerprintJsonManager()
            fingerprintJsonManager.writeSessionFingerprint(currentFingerprint)
            fingerprintJsonManager.startFingerprintTimeUpdates { currentFingerprint.copy(updatedTimeMs = System.currentTimeMillis()) }
        }

        // Called only so that the reporter service gets created.
        service<UnattendedHostDaemonLinkReporter>()

        val details = createRemoteListener(listenerLifetime, address, port)
        currentConnectionDetails = details

        return details
    }

    fun attachToProjectIfNeeded(project: Project) {
        if (isUnattendedMode) {
            _connectionManager.attachProject(project)
        }
    }

    fun exitUnattendedMode() {
        logger.info("Host exiting unattended mode")
        isUnattendedMode = false
        unattendedModeSequentialLifetimes.terminateCurrent()
    }

    /**
     * Volatile because remoteDevDirectLink polls it, possibly on another thread, while the
     * listener sets and clears it.
     */
    @Volatile
    var remoteDevConnectionAddress: Pair<InetAddress, Int>? = null
    private var currentConnectionDetails: DirectConnectionDetails? = null

    private fun createRemoteListener(lifetime: Lifetime, address: InetAddress?, port: RdServerPort): DirectConnectionDetails {
        logger.info("Create remote listener for unattended host")

        // only meant for test environments
        System.getenv("CWM_UNATTENDED_HOST_TOKEN")?.also { testToken ->
            UnattendedHostTokenService.getInstance().setLocalTestToken(testToken)
        }
        val currentToken = UnattendedHostTokenService.getInstance().createOrGetSingleUseConnectionToken()

        val rdServerDirectConnectionsListener = RdServerDirectConnectionsListener.getInstance()
        val listeningAddress = rdServerDirectConnectionsListener.startListener(lifetime, connectionManager, address, port)
        // Publishes the address only if the lifetime is still alive, and resets it to null when
        // the lifetime ends, which makes links unavailable again.
        lifetime.bracketIfAlive({ remoteDevConnectionAddress = listeningAddress }, { remoteDevConnectionAddress = null })
        return DirectConnectionDetails(listeningAddress, currentToken)
    }

    suspend fun openProject(projectPath: String): Project? = prepareProject(projectPath, null)

    internal suspend fun openLightProject(projectPath: String, lightProjectIds: LightProjectIds, trustedByClient: Boolean): Project? =
        prepareProject(projectPath, lightProjectIds, trustedByClient)

    /**
     * Returns null when not in unattended mode, or when no address has been published within the
     * 1000 ms spin.
     */
    fun remoteDevDirectLink(): String? {
        if (logger.isTraceEnabled) {
            logger.trace("Get direct link for Unattended host connection. (unattended mode: $isUnattendedMode)")
        }

        if (!isUnattendedMode) {
            return null
        }

        // Requested before waiting so the link carries the same token the listener verifies
        // against.
        val joinToken = UnattendedHostTokenService.getInstance().createOrGetSingleUseConnectionToken()
        // wait until the remote listener has published its address
        SpinWait.spinUntil(1000L) { remoteDevConnectionAddress != null }
        if (logger.isTraceEnabled) {
            logger.trace("Got remote host connection address after timeout: ${remoteDevConnectionAddress}")
        }
        val remoteConnectionAddress = remoteDevConnectionAddress ?: return null

        val fingerprint = (remoteDevHostCertificate.value as SelfSignedCertificate.SelfSignedCertificateData).fingerprint
        // Strips leading letters and hyphens from the build, for example "IU-241.1234" becomes
        // "241.1234".
        val clientBuild = ApplicationInfo.getInstance().build.toString().trimStart { it.isLetter() || it == '-' }
        val productCode = ApplicationInfo.getInstance().build.productCode
        val jreBuild = UnattendedHostStatusHelper.jreBuild

        // listOfNotNull drops jt when there is no token and jb when the JRE build is unknown, so
        // the query can be, for example, "p=IU&fp=…&cb=241.1234&newUi=true".
        val params = listOfNotNull(
          joinToken?.let { "jt=$it" },
          "p=$productCode",
          "fp=$fingerprint",
          "cb=$clientBuild",
          "newUi=${ExperimentalUI.isNewUI()}",
          jreBuild?.let { "jb=$it" }
        ).joinToString("&")

        return URI("tcp", null, remoteConnectionAddress.first.hostAddress, remoteConnectionAddress.second, null, null, params).toASCIIString()
    }

    /**
     * Guests are always declined, and the future is already completed.
     */
    fun shouldAutomaticallyAcceptGuest(project: Project, data: SecureClientData): CompletableFuture<ClientAcceptState> {
        return CompletableFuture.completedFuture(ClientAcceptState.Declined)
    }

    /**
     * The checks run in order: a token this client used validly before, then no-token mode, then
     * the single-use token. Anything else is declined.
     */
    fun shouldAutomaticallyAcceptController(data: SecureClientData): ClientAcceptState {
        // first let's check already used tokens
        val tokenService = UnattendedHostTokenService.getInstance()
        // A returning client is let back in without presenting a fresh single-use token.
        if (tokenService.hasClientUsedValidTokenPreviously(data)) {
            // let the user back in
            return ClientAcceptState.Accepted
        }

        if (noJoinToken) {
            logger.debug("Controller ${data.userName} is joining, letting them in in --no-join-token mode")
            return ClientAcceptState.Accepted
        }

        // A null or empty token counts as no token and falls through to the decline below.
        if (!data.singleUseToken.isNullOrEmpty()) {
            logger.debug("Controller ${data.userName} is joining with a token")
            if (tokenService.verifySingleUseConnectionToken(data)) {
                logger.debug("Accepting ${data.userName} because of valid token")
                return ClientAcceptState.Accepted
            }
            else {
                logger.warn("Declining invalid token from ${data.userName}")
            }
        }

        logger.warn("No valid token, declining ${data.userName}")
        return ClientAcceptState.Declined
    }
}
