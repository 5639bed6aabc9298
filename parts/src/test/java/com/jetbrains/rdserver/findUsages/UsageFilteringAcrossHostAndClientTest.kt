package com.jetbrains.rdserver.findUsages

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.Main
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.usages.Usage
import com.intellij.usages.impl.rules.ImportUsageFilteringRule
import com.intellij.usages.impl.rules.UsageInGeneratedCodeFilteringRule
import com.intellij.usages.rules.UsageFilteringRuleProvider
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.ide.model.RdShowUsagesSession
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy_Unknown
import com.jetbrains.rd.ide.model.RdUsageBase_Unknown
import com.jetbrains.rd.ide.model.RdUsageFilterResult
import com.jetbrains.rd.ide.model.RdUsageFilteredIndicesBatch
import com.jetbrains.rd.ide.model.RdUsageList
import com.jetbrains.rd.ide.model.RdUsageTargetList
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.findUsagesHost
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.usages.FrontendUsageFilters
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

/** Find usages across host and client: the usage filters the frontend turns on are evaluated by the backend over the usages found. */
class UsageFilteringAcrossHostAndClientTest {
  private val lifetime = LifetimeDefinition()
  private val solution = Solution(RdProjectId("project"), RdSolutionOpenStrategy_Unknown(RdId(0), ByteArray(0)), emptyList())
  private val usageSession = RdShowUsagesSession(null, null, "Project Files", 100, "Usages of x", RdUsageList("", Unit), RdUsageTargetList(), false)
  private val usages = Usages()
  private lateinit var project: Project
  private lateinit var session: ClientProjectSession

  @BeforeEach
  fun connect(@TempDir folder: Path) {
    project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    session = RemoteSession(project, solution)
  }

  @AfterEach
  fun disconnect() = lifetime.terminate()

  private fun usage(): Usage = object : Usage {
    override fun getPresentation() = null
  }

  /** The last usage index each of the rule's batches covers, as the client's model holds them. */
  private fun processed(ruleId: String): List<Int>? =
    usageSession.usages.filterResults[ruleId]?.filteredIndices?.map { it.lastProcessedIndex }

  private fun await(condition: () -> Boolean) {
    for (i in 0 until 200) {
      if (condition()) return
      Thread.sleep(50)
    }
    assertTrue(condition())
  }

  @Test
  fun theRulesTheClientTurnsOnAreEvaluatedByTheBackendOverTheUsagesFound() {
    SwingUtilities.invokeAndWait { BackendUsageFilteringRulesService.getInstance(project).refreshAvailableFilteringRules(session) }
    assertEquals(listOf(UsageInGeneratedCodeFilteringRule.RULE_ID, ImportUsageFilteringRule.RULE_ID),
                 solution.findUsagesHost.availableFilteringRuleIDs.valueOrNull)

    usages.addIndexedUsages(listOf(1 to usage(), 2 to usage()))
    val manager = BackendUsageFilteringManager(session, usageSession, lifetime, usages, emptyArray())
    lifetime.coroutineScope.launch { manager.manageFilteringOptions() }

    // the client's usage view turns on the import rule and one the backend doesn't have
    val filters = FrontendUsageFilters(project, solution.findUsagesHost, usageSession, lifetime)
    filters.setRequestedRuleIds(setOf(ImportUsageFilteringRule.RULE_ID, "NotOnTheBackend"))
    await { solution.findUsagesHost.requestedFilteringRuleIDs.value == listOf(ImportUsageFilteringRule.RULE_ID, "NotOnTheBackend") }

    // the backend answers the rule it has for the usages found so far; nothing here is an import, so none is hidden
    await { processed(ImportUsageFilteringRule.RULE_ID) == listOf(2) }
    assertTrue(usageSession.usages.filterResults[ImportUsageFilteringRule.RULE_ID]!!.filteredIndices.all { it.indices.isEmpty() })
    assertFalse(usageSession.usages.filterResults.containsKey("NotOnTheBackend"))
    assertFalse(filters.isFilteredOut(ImportUsageFilteringRule.RULE_ID, 1))

    // a usage found later is evaluated alone, before the client is told of it
    usages.addIndexedUsages(listOf(3 to usage()))
    runBlocking { withTimeout(10_000) { manager.sendFilteredIndicesNow() } }
    assertEquals(listOf(2, 3), processed(ImportUsageFilteringRule.RULE_ID))

    // cleared, the results start again from the first usage
    manager.clear()
    await { processed(ImportUsageFilteringRule.RULE_ID) == listOf(3) }
  }

  /** A rule's indices that come for usages the client already shows hide them: the usage view is told to filter again. */
  @Test
  fun indicesForUsagesAlreadyShownRefreshTheUsageView() {
    val refreshed = CountDownLatch(1)
    project.messageBus.connect().subscribe(UsageFilteringRuleProvider.RULES_CHANGED, Runnable { refreshed.countDown() })
    val filters = FrontendUsageFilters(project, solution.findUsagesHost, usageSession, lifetime)
    SwingUtilities.invokeAndWait {
      usageSession.usages.items.add(listOf(RdUsageBase_Unknown(1, RdId(1), ByteArray(0)), RdUsageBase_Unknown(2, RdId(2), ByteArray(0))))
      // the backend's generated-code rule hides usage 2
      val result = RdUsageFilterResult()
      usageSession.usages.filterResults[UsageInGeneratedCodeFilteringRule.RULE_ID] = result
      result.filteredIndices.add(RdUsageFilteredIndicesBatch(listOf(2), 2))
    }
    assertTrue(refreshed.await(10, TimeUnit.SECONDS))
    assertTrue(filters.isFilteredOut(UsageInGeneratedCodeFilteringRule.RULE_ID, 2))
    assertFalse(filters.isFilteredOut(UsageInGeneratedCodeFilteringRule.RULE_ID, 1))
    assertFalse(filters.isFilteredOut(ImportUsageFilteringRule.RULE_ID, 2))
  }

  private class RemoteSession(private val project: Project, private val solution: Solution) : ClientProjectSession, ClientAppSession {
    override fun getClientId() = ClientId("remote client")
    override fun isLocal() = false
    override fun getProject() = project
    override fun getAppSession(): ClientAppSession = this
    override fun <T> getService(serviceClass: Class<T>): T? = if (serviceClass.isInstance(solution)) serviceClass.cast(solution) else null
  }
}
