/*
 * Drives the unattended host's connection path with in-memory client transports. Each test starts
 * the application in host mode, records every app and project session that the session listener
 * reports into blocking queues, sets a local join token and enters unattended mode on the loopback
 * address. A ClientTransport gives the connection manager a certificate chain and collects the
 * frames the host sends back, and the queues let a test wait for a session or confirm that none
 * arrived. The cases cover the join link, a controller's accepted session and its published
 * solution, refusals by token or authority, and the light-project handover.
 */
package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.idea.Main
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.platform.split.connection.protocol.channel.frame.Frame
import com.intellij.platform.split.connection.protocol.channel.frame.TransportAcceptanceFrame
import com.intellij.platform.split.connection.protocol.channel.frame.TransportIndexFrame
import com.intellij.platform.split.connection.protocol.transport.creator.TlsTrustManager
import com.intellij.platform.split.connection.protocol.transport.creator.Transport
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.RdCodeWithMeProject
import com.jetbrains.rd.ide.model.RdLightProject
import com.jetbrains.rd.ide.model.RdOpenSolution
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.ijLightModel
import com.jetbrains.rd.ide.model.solutionModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.startup.RdServerPort
import com.jetbrains.rdserver.startup.isRdLightBackend
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.OutputStream
import java.io.PrintStream
import java.net.InetAddress
import java.net.Socket
import java.net.URI
import java.nio.file.Path
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A client joining the unattended host: its transport and certificates are checked, and a controller gets its session. */
class UnattendedHostSessionStartTest {
  /**
   * This lifetime is passed with every transport to the connection manager and is terminated after
   * each test, once unattended mode has been exited.
   */
  private val lifetime = LifetimeDefinition()
  /**
   * Blocking queues let a test wait with a timeout for a session reported on another thread; poll
   * returning null proves that none came within the wait.
   */
  private val appSessions = LinkedBlockingQueue<ClientAppSession>()
  private val projectSessions = LinkedBlockingQueue<ClientProjectSession>()
  private lateinit var project: Project
  private lateinit var manager: UnattendedModeManagerImpl

  /** A client's transport: it names its index, presents its certificate chain and keeps what the host sends. */
  private class ClientTransport(vararg certificates: String) : Transport {
    /**
     * CopyOnWriteArrayList lets the test read the frames the host appended without locking,
     * whatever thread the host sent them on.
     */
    val sent = CopyOnWriteArrayList<Frame>()
    /**
     * Each argument is a base64 DER certificate, the client's own first and its authority second,
     * parsed once when the transport is built.
     */
    private val chain = certificates.map {
      CertificateFactory.getInstance("X.509").generateCertificate(Base64.getDecoder().decode(it).inputStream()) as X509Certificate
    }

    /**
     * Every receive completes at once with an index frame of 0, so the host never waits on this
     * transport for it.
     */
    override fun receive(): CompletableFuture<Frame?> = CompletableFuture.completedFuture(TransportIndexFrame(0))
    override fun send(frame: Frame) { sent += frame }
    override fun close() {}
    /**
     * This chain is what the host sees of the client, so the token and client id it checks come
     * from these certificates.
     */
    override fun getTlsTrustManager(): TlsTrustManager = object : TlsTrustManager {
      override val certificates: List<X509Certificate> get() = chain
    }
  }

  @BeforeEach
  fun startHost(@TempDir folder: Path) {
    // Set before the start so the application comes up as a remote development host; stopHost
    // clears it again.
    System.setProperty("idea.remote.dev.host", "true")
    project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    // Subscribed before any connection is made, so no session initialization can be missed.
    ApplicationManager.getApplication().messageBus.connect().subscribe(RemoteClientSessionListener.TOPIC, object : RemoteClientSessionListener {
      override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) { appSessions += session }
      override fun projectSessionInitialized(session: ClientProjectSession) { projectSessions += session }
    })
    // This is the token each joining certificate must carry: ALICE's does and BOB's does not,
    // which decides the refusal cases below.
    UnattendedHostTokenService.getInstance().setLocalTestToken("join-token")
    manager = UnattendedModeManagerImpl.getInstance()
  }

  @AfterEach
  fun stopHost() {
    manager.exitUnattendedMode()
    lifetime.terminate()
    System.clearProperty("idea.remote.dev.host")
  }

  /**
   * runBlocking waits for handleNewTransport to return before the test goes on, and
   * SynchronousScheduler runs the scheduled work on the calling thread.
   */
  private fun connect(transport: ClientTransport) = runBlocking {
    manager.connectionManager.handleNewTransport(lifetime, TransportInfo("client", transport), SynchronousScheduler)
  }

  @Test
  fun aControllerWithTheJoinTokenGetsASessionOfTheOpenProject() {
    // Port 0 leaves the choice of port to the system; the returned details give the address
    // actually bound, and the link must carry the same port.
    val details = manager.initUnattendedMode(InetAddress.getLoopbackAddress(), RdServerPort(0), false)
    assertEquals("join-token", details.joinToken)
    // the join link: this machine's listening port, then the token and the host certificate's fingerprint after the '#'
    val link = URI(manager.remoteDevDirectLink()!!)
    assertEquals("tcp", link.scheme)
    assertEquals(details.address.second, link.port)
    // The token must be the first &-separated field of the fragment.
    assertEquals("jt=join-token", link.fragment.split("&").first(), link.fragment)
    // The fingerprint is 64 lowercase hex digits, the length of a SHA-256 digest in hex, and at
    // least one more field follows it.
    assertTrue(link.fragment.contains(Regex("&fp=[0-9a-f]{64}&")), link.fragment)
    // A successful connect shows the host is listening on the port the link names.
    Socket(InetAddress.getLoopbackAddress(), link.port).close()

    val alice = ClientTransport(ALICE, ALICE_CA)
    connect(alice)
    // Waits up to ten seconds for the listener to report the project session.
    val session = projectSessions.poll(10, TimeUnit.SECONDS)
    assertNotNull(session)
    assertEquals(project, session.project)
    // The client id is taken from the certificate, where it starts with the authority's
    // fingerprint; here that fingerprint is followed by -1.
    assertEquals("$ALICE_CA_FINGERPRINT-1", session.clientId.value)
    // Exactly one frame goes back to the client, and it accepts the transport.
    assertTrue((alice.sent.single() as TransportAcceptanceFrame).accepted)
    // the project travels as the session's solution, published in the client's solution model
    val solution = session.getService(Solution::class.java)
    val description = solution.solutionOpenStrategy.description as RdCodeWithMeProject
    assertEquals(project.name, description.projectName)
    assertEquals(project.basePath, description.hostProjectBasePath)
    // The app session's protocol holds exactly this one solution, the same object the project
    // session serves.
    assertEquals(listOf(solution), session.appSession.getService(IProtocol::class.java).solutionModel.solutions.values.toList())
  }

  @Test
  fun aWrongTokenOrAClientIdOfAnotherCertificateIsRefused() {
    manager.initUnattendedMode(InetAddress.getLoopbackAddress(), RdServerPort(0), false)
    // bob's token is not the host's; alice's client id under bob's authority does not start with that authority's fingerprint
    connect(ClientTransport(BOB, BOB_CA))
    // Only the authority differs from the accepted connection below, so this refusal comes from
    // the fingerprint check alone.
    connect(ClientTransport(ALICE, BOB_CA))
    // A full second with no app session shows that both earlier connections were refused.
    assertNull(appSessions.poll(1, TimeUnit.SECONDS))
    // the token is still unused: alice gets in with it
    connect(ClientTransport(ALICE, ALICE_CA))
    // Exactly one app session arrives in all, so each refused attempt produced none.
    assertEquals("$ALICE_CA_FINGERPRINT-1", appSessions.poll(10, TimeUnit.SECONDS)?.clientId?.value)
    assertTrue(appSessions.isEmpty())
  }

  /** The light client's project: the host publishes no solution of its own but waits for the client's, or for its giving up. */
  @Test
  fun aLightClientsProjectTakesTheClientsSolutionOrIsClosedWhenTheClientGivesUp() {
    // Marked light before unattended mode starts, so the host waits for the client's solution
    // instead of publishing one of its own.
    project.isRdLightBackend = true
    project.rdProjectId = RdProjectId("light-1")
    manager.initUnattendedMode(InetAddress.getLoopbackAddress(), RdServerPort(0), false)
    connect(ClientTransport(ALICE, ALICE_CA))
    val protocol = appSessions.poll(10, TimeUnit.SECONDS)!!.getService(IProtocol::class.java)
    // No project session within half a second and an empty solution model show that the host
    // published nothing of its own.
    assertNull(projectSessions.poll(500, TimeUnit.MILLISECONDS))
    assertTrue(protocol.solutionModel.solutions.isEmpty())

    // a solution of another project, or one not opened as a light project, is not this one's
    protocol.solutionModel.solutions[1] = Solution(RdProjectId("light-2"), RdOpenSolution(RdLightProject("k2"), false), emptyList())
    // This entry has the right project id but a CodeWithMe strategy instead of a light project, so
    // it is not taken either.
    protocol.solutionModel.solutions[2] = Solution(RdProjectId("light-1"), RdOpenSolution(RdCodeWithMeProject("p", "u", "k", "", ""), false), emptyList())
    assertNull(projectSessions.poll(500, TimeUnit.MILLISECONDS))
    val clientSolution = Solution(RdProjectId("light-1"), RdOpenSolution(RdLightProject("k1"), false), emptyList())
    // Only an entry with the matching id and a light-project strategy is taken: the new session
    // serves that same solution object, and the project stops being marked light.
    protocol.solutionModel.solutions[3] = clientSolution
    assertEquals(clientSolution, projectSessions.poll(10, TimeUnit.SECONDS)?.getService(Solution::class.java))
    assertFalse(project.isRdLightBackend)
  }

  @Test
  fun aLightProjectIsClosedWhenTheClientGivesUpItsHandover() {
    project.isRdLightBackend = true
    project.rdProjectId = RdProjectId("light-1")
    manager.initUnattendedMode(InetAddress.getLoopbackAddress(), RdServerPort(0), false)
    connect(ClientTransport(ALICE, ALICE_CA))
    val protocol = appSessions.poll(10, TimeUnit.SECONDS)!!.getService(IProtocol::class.java)
    // A handover failure keyed by this project's id makes the host dispose the project; the reason
    // text does not affect that.
    protocol.ijLightModel.lightProjectHandoverFailures[RdProjectId("light-1")] = "no room"
    // Waits up to about five seconds, 100 rounds of 50 ms, for the disposal to happen.
    for (i in 0 until 100) if (!project.isDisposed) Thread.sleep(50)
    assertTrue(project.isDisposed)
    // The disposed project never gets a project session.
    assertNull(projectSessions.poll(100, TimeUnit.MILLISECONDS))
  }

  private companion object {
    // made with openssl: each client's own authority (CN=<name>-ca) signs its certificate CN=<name>, OU=<join token>,
    // UID=<client id>, the client id starting with the authority's SHA-256 fingerprint
    const val ALICE_CA_FINGERPRINT = "5959fd876bd6850575a3d109e2d38d95ca45241086043309f182351a0adb961b"
    const val ALICE = "MIIBiDCCAS8CFAH/HX2rDxONUZ+C5TgqcNMeCezgMAoGCCqGSM49BAMCMBMxETAPBgNVBAMMCGFsaWNlLWNhMCAXDTI2MTIxODEwMTI0OVoYDzIxMjYxMTI0MTAxMjQ5WjB5MQ4wDAYDVQQDDAVhbGljZTETMBEGA1UECwwKam9pbi10b2tlbjFSMFAGCgmSJomT8ixkAQEMQjU5NTlmZDg3NmJkNjg1MDU3NWEzZDEwOWUyZDM4ZDk1Y2E0NTI0MTA4NjA0MzMwOWYxODIzNTFhMGFkYjk2MWItMTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABKGulAuw7pPcT33dmgtcCKYnY/zOJ69gSiGoNEU2NsnXp+IMTHBIjMlL+jrOVe/aHqpFuotCGgiIo4CmXCzdgmMwCgYIKoZIzj0EAwIDRwAwRAIgTMZrJMnPmR+nnCJdvrADRz/scjFxrkPy8Pa+dnln4MMCIEo9ak4/d9K+BKComgQBT/u6CzYiOT+GYHOK0dIzvJvN"
    const val ALICE_CA = "MIIBfTCCASOgAwIBAgIUbQN2bCllWdfiCkWpAMh0kdgDZMswCgYIKoZIzj0EAwIwEzERMA8GA1UEAwwIYWxpY2UtY2EwIBcNMjYxMjE4MTAxMjQ5WhgPMjEyNjExMjQxMDEyNDlaMBMxETAPBgNVBAMMCGFsaWNlLWNhMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEHL/svQ2Dqna9+flrBZ1mpV3C1lSs1RiNSf82EltYHp+v7LvyqM73RpeRVyeNWhB3bXVHtLLyNuHBjtCRdcxYA6NTMFEwHQYDVR0OBBYEFE+7NYwJuSyc2kGw0w9XRmb1f5MTMB8GA1UdIwQYMBaAFE+7NYwJuSyc2kGw0w9XRmb1f5MTMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgVREJST6WGhh2WCpTAa/Gnxw3Rikiw09B4rFpXwZhyIACIQDkRH0avYUtUW1QS29NDBtpbPMw56t5JCVjaFcjU+IZvQ=="
    const val BOB = "MIIBhjCCASwCFH+1F7yowYD8lHc5oYXp/u2xSYUlMAoGCCqGSM49BAMCMBExDzANBgNVBAMMBmJvYi1jYTAgFw0yNjEyMTgxMDEyNTBaGA8yMTI2MTEyNDEwMTI1MFoweDEMMAoGA1UEAwwDYm9iMRQwEgYDVQQLDAt3cm9uZy10b2tlbjFSMFAGCgmSJomT8ixkAQEMQjUwOWNjZDZlNWRjZTEwZGFjYzc1NTNkMWMxMGVmZDU2MTlhNWI2MWY1MmYyYjgzNGVjYzlkYjMyNTE3NjM4NzUtMTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABIeQxLgW2isRBbcKKunbSJROlbJIPMhOX8+aheC/vMmahRLsF8dRrpCy0iunLVrvF0p+5HFx+ltibk6o4/uzQEcwCgYIKoZIzj0EAwIDSAAwRQIgGe4tiAarvncXj16M4IQp8q3eEDBWGx9VWg2DE9BlJ1QCIQCdzSoOrDS+FfdtPQKpPLxyChZ1TdvNwZfUyDMnutmOdg=="
    const val BOB_CA = "MIIBeTCCAR+gAwIBAgIUA/gDAIi5Z/jsVV0kmFA7275F808wCgYIKoZIzj0EAwIwETEPMA0GA1UEAwwGYm9iLWNhMCAXDTI2MTIxODEwMTI0OVoYDzIxMjYxMTI0MTAxMjQ5WjARMQ8wDQYDVQQDDAZib2ItY2EwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASB0F922H93ztUSJM2BkabIfAr9rgiE7B+hhTi2kJweobcDhyoroAu/VHGStQ53hEMlgRSWiAN3HnMU7jedehjlo1MwUTAdBgNVHQ4EFgQUQQz6eV24J4+SLSi524uQKorZ0pQwHwYDVR0jBBgwFoAUQQz6eV24J4+SLSi524uQKorZ0pQwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiBrx+FVdng3XIYTyCthpCQt+nOpli9r/dT30nFiaTrruQIhAMosrCitnRdfpfIUgn2oXP3ueomgk6EGC6nCKVwh/ALL"
  }
}
