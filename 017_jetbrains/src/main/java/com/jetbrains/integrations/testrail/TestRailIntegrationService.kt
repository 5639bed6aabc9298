/*
 * Connects to a TestRail server to list projects, load test execution statuses, import projects,
 * plans and runs as TMS elements, and write one test result's status back. Every server call runs
 * inside a withTestRail block opened with the connection settings. The calls in that block, such
 * as allProjects, project, suite, users and setTestStatus, come from its receiver. The status list
 * is kept in a mutable field: updateStatuses always reloads and stores it, while the
 * single-element imports and export reuse the stored list. Imported elements are built by
 * TestRailTsfElementsFactory, which every operation gives the same in-memory cache. Progress
 * listeners are polled between steps, so a cancel stops further work and keeps what was already
 * collected.
 */
package com.jetbrains.integrations.testrail

import com.jetbrains.collections.toUnmodifiableMap
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.integrations.core.TmsIntegrationResult
import com.jetbrains.integrations.core.TmsIntegrationService
import com.jetbrains.integrations.core.TmsProject
import com.jetbrains.integrations.core.TmsTestPlan
import com.jetbrains.integrations.core.TmsTestResult
import com.jetbrains.integrations.core.TmsTestRun
import com.jetbrains.integrations.core.TmsTestSuite
import com.jetbrains.integrations.core.forEachWithProgress
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.integrations.core.settings.TmsIntegrationServiceSettingsFactory
import com.jetbrains.integrations.testrail.imports.InMemoryTsfElementsCache
import com.jetbrains.integrations.testrail.imports.TestRailAvailableTestExecutionStatusesProvider
import com.jetbrains.integrations.testrail.imports.TestRailMetaDataDescription
import com.jetbrains.integrations.testrail.imports.codegen.TestRailTsfElementsFactory
import com.jetbrains.integrations.testrail.imports.settings.TestRailImportServiceSettingsFactory
import com.jetbrains.integrations.testrail.imports.settings.TestRailIntegrationSettings
import com.jetbrains.integrations.testrail.model.SuiteIds
import com.jetbrains.integrations.testrail.model.TestRailProjectWrapper
import com.jetbrains.integrations.testrail.model.suiteId
import com.jetbrains.test.assist.model.sessions.guided.controllers.TestRailTestExecutionStatus
import com.jetbrains.tests.specification.TestExecutionResult
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider
import com.jetbrains.tests.specification.dynamic.StatusColor

import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger

/**
 * One instance holds state across calls: the stored status list and the element cache. Both are
 * reused by every later import and export made through the same instance.
 */
class TestRailIntegrationService : TmsIntegrationService {

    override val id = TESTRAIL_SERVICE_ID

    override val name = "TestRail"

    override val settingsFactory: TmsIntegrationServiceSettingsFactory = TestRailImportServiceSettingsFactory()

    /**
     * Null until statuses are first loaded. After that, only updateStatuses replaces it, so
     * availableStatuses keeps returning the first loaded list even for a different connection.
     */
    private var statuses: AvailableTestExecutionStatusesProvider? = null

    /**
     * Passed to every TestRailTsfElementsFactory this service creates, so elements built in one
     * import are visible to the next.
     */
    internal val cache = InMemoryTsfElementsCache()

    /**
     * The settings are cast directly, so any other ConnectionSettings subtype fails with a
     * ClassCastException. Projects are sorted by id before wrapping, giving a stable order.
     */
    override suspend fun loadProjects(settings: ConnectionSettings): TmsIntegrationResult =
        withTestRail(settings as TestRailConnectionSettings) {
            BasicTmsIntegrationResult(
                allProjects()
                    .asSequence()
                    .sortedBy { it.id }
                    .map { TestRailProjectWrapper(it) }
                    .toMutableList()
            )
        }

    /**
     * Always queries the server and overwrites the stored list. A settings object of another type
     * fails require with IllegalArgumentException.
     */
    override suspend fun updateStatuses(settings: IntegrationSettings): AvailableTestExecutionStatusesProvider {
        require(settings is TestRailIntegrationSettings)
        val provider = loadAvailableStatuses(settings.connection)
        statuses = provider
        return provider
    }

    /**
     * Refreshes statuses first, then imports the configured project. Each of the three content
     * parts is checked for cancellation just before it starts. For example, a cancel raised while
     * suites are generated leaves only the suite element in the result, and isCanceled reports
     * true.
     */
    override suspend fun import(
        settings: IntegrationSettings,
        progressListener: ProgressListener
    ): TmsIntegrationResult {
        require(settings is TestRailIntegrationSettings)
        val connectionSettings = settings.connection
        val statusProvider = updateStatuses(settings)

        return withTestRail(connectionSettings) {
            // use closes the factory once the block ends, even when project lookup throws.
            TestRailTsfElementsFactory(settings, statusProvider, cache).use { generator ->
                val project = project(settings.projectId)
                    ?: error("Failed to find project with specified id:" + settings.projectId)
                val testRailProject = importProject(project, progressListener = progressListener)
                val importResult = mutableListOf<TmsElement>()

                if (!progressListener.isCanceled() && settings.content.loadSuitesAndCases) {
                    importResult.add(
                        generator.generateTestCaseSuitesFromProject(
                            testRailProject
                        )
                    )
                }

                if (!progressListener.isCanceled() && settings.content.loadTestPlans) {
                    importResult.addAll(generator.generateTestPlansFromProject(testRailProject))
                }

                if (!progressListener.isCanceled() && settings.content.loadTestRuns) {
                    importResult.addAll(generator.generateTestRunsFromProject(testRailProject))
                }

                BasicTmsIntegrationResult(importResult, progressListener.isCanceled())
            }
        }
    }

    /**
     * Runs and plans take their own narrower import paths. A project, and any unmatched element
     * type, falls back to the full import of settings.projectId.
     */
    override suspend fun import(
        settings: IntegrationSettings,
        elementToImport: TmsElement,
        progressListener: ProgressListener
    ): TmsIntegrationResult {
        require(settings is TestRailIntegrationSettings)

        return when {
            elementToImport is TmsTestRun -> importRun(
                settings,
                elementToImport,
                progressListener
            )
            elementToImport is TmsTestPlan -> importPlan(settings, elementToImport, progressListener)
            elementToImport is TmsTestSuite -> TODO("not implemented")
            elementToImport is TmsProject -> {
                // Kotlin's assert is checked only when JVM assertions are enabled. Without them, a
                // mismatched project id is ignored and settings.projectId is imported.
                assert(settings.projectId == elementToImport.projectId)
                import(settings, progressListener)
            }
            else -> import(settings, progressListener)
        }
    }

    /**
     * Uses the stored statuses instead of refreshing them. Scans every plan of the project and
     * processes only the one whose id equals testPlan.elementID. Only suites referenced by the
     * plan's runs are imported.
     */
    private fun importPlan(
        settings: IntegrationSettings,
        testPlan: TmsTestPlan,
        progressListener: ProgressListener = ProgressListener
    ): TmsIntegrationResult {
        require(settings is TestRailIntegrationSettings)
        val connectionSettings = settings.connection
        val statusProvider = availableStatuses(connectionSettings)
        val importResult = BasicTmsIntegrationResult()
        progressListener.progress(0.0)

        withTestRail(connectionSettings) {
            val factory = TestRailTsfElementsFactory(settings, statusProvider, cache)
            // A cancel exits the whole withTestRail block. Suites already added stay in the
            // returned result.
            plansFromProject(testPlan.projectId).forEach { rawPlan ->
                if (progressListener.isCanceled()) {
                    return@withTestRail
                }

                // Skips to the next plan, not out of the loop.
                if (rawPlan.id != testPlan.elementID) {
                    return@forEach
                }

                // A plan without a project contributes nothing.
                rawPlan.project?.let { project ->
                    val importedProject = TestRailProjectWrapper(project)

                    // Runs with no suite id are dropped, and each remaining run yields one pair of
                    // suite id and its case ids. Pairs are not merged, so two runs from the same
                    // suite give size 2 and take the project import branch.
                    rawPlan.entries().asSequence()
                        .flatMap { it.runs.asSequence() }
                        .map { rawRun ->
                            rawRun.suiteId?.let { id -> id to rawRun.caseIds() }
                        }
                        .filterNotNull()
                        .sortedBy { it.suiteId }
                        .toList()
                        .let { suiteIdsWithCaseIds ->
                            // A single suite is imported on its own, several suites through the project import
                            when (suiteIdsWithCaseIds.size) {
                                // No run carries a suite id, so nothing is imported for this plan.
                                0 -> return@forEach
                                1 -> {
                                    val (suiteId, caseIds) = suiteIdsWithCaseIds.first()
                                    // If the suite cannot be fetched, it is skipped without an
                                    // error.
                                    suite(suiteId)?.let { suite ->
                                        val importedSuite =
                                            importSuite(suite, caseIds, progressListener)
                                        importResult.add(
                                            factory.generateTestSuiteHierarchy(
                                                importedProject,
                                                importedSuite
                                            )
                                        )
                                    }
                                }
                                else -> {
                                    // Imports the project limited to the selected suites and their
                                    // case ids, then builds one suite hierarchy per returned
                                    // suite.
                                    importProject(
                                        importedProject.raw,
                                        SuiteIds.SelectedSuites(suiteIdsWithCaseIds),
                                        progressListener
                                    ).suites.map { testSuite ->
                                        factory.generateTestSuiteHierarchy(importedProject, testSuite)
                                    }.forEach { importResult.add(it) }
                                }
                            }
                        }
                }
            }
        }
        return importResult
    }

    /**
     * Uses the stored statuses and imports the run whose id equals testRun.elementID. The run is
     * built first, then one result per test is added to it, and the whole run is added to the
     * result.
     */
    private fun importRun(
        settings: IntegrationSettings,
        testRun: TmsTestRun,
        progressListener: ProgressListener = ProgressListener
    ): TmsIntegrationResult {
        require(settings is TestRailIntegrationSettings)
        val connectionSettings = settings.connection
        val statusProvider = availableStatuses(connectionSettings)
        val importResult = BasicTmsIntegrationResult()
        progressListener.progress(0.0)

        withTestRail(connectionSettings) {
            // If users cannot be loaded, the block ends and an empty result is returned.
            val users = users(testRun.projectId)?: return@withTestRail
            if (progressListener.isCanceled()) {
                return@withTestRail
            }

            val factory = TestRailTsfElementsFactory(settings, statusProvider, cache)

            // Non-matching runs are skipped before the cancel check, so cancellation is noticed
            // only when the matching run is reached.
            runsFromProject(testRun.projectId).forEach { rawRun ->
                if (rawRun.id != testRun.elementID) {
                    return@forEach
                }

                if (progressListener.isCanceled()) {
                    return@withTestRail
                }

                // A run without a project is skipped.
                rawRun.project?.let { project ->
                    val importedProject = TestRailProjectWrapper(project)

                    progressListener.progress { "Run ${rawRun.name}" }
                    factory.generateTestRun(importedProject, rawRun).let { newRun ->
                        rawRun.tests.forEachWithProgress(progressListener) { subProgress, t ->
                            subProgress.progress(0.1, lazyStatusText = { "Test: ${t.title}" })
                            newRun.include(
                                factory.createTestResult(
                                    importedProject.raw.id,
                                    t,
                                    t.status,
                                    with(users) { t.assignedTo }
                                )
                            )
                        }
                        importResult.add(newRun)
                    }
                }


            }
        }
        // Reported even when the import was canceled or no run matched.
        progressListener.progress(1.0)

        return importResult
    }

    override suspend fun export(settings: IntegrationSettings, elementToExport: TmsElement, progressListener: ProgressListener): TmsIntegrationResult {
        return when {
            elementToExport is TmsTestResult -> exportTestResult(
                settings,
                elementToExport,
                progressListener
            )
            elementToExport is TmsTestRun -> TODO("not implemented")
            elementToExport is TmsTestPlan -> TODO("not implemented")
            elementToExport is TmsTestSuite -> TODO("not implemented")
            elementToExport is TmsProject -> TODO("not implemented")
            else -> TODO("not implemented")
        }
    }

    /**
     * Sets a test's status on the server, then reads the test back and returns it as a freshly
     * built result. The result therefore reflects the server's state after the update.
     */
    private fun exportTestResult(
        settings: IntegrationSettings,
        elementToExport: TmsTestResult,
        progressListener: ProgressListener
    ): TmsIntegrationResult {
        require(settings is TestRailIntegrationSettings)
        // The status name is read from TestExecutionResult, so other TmsTestResult implementations
        // are rejected here.
        require(elementToExport is TestExecutionResult)

        val integrationResult = BasicTmsIntegrationResult()
        val statusProvider = availableStatuses(settings.connection)

        withTestRail(settings.connection) {
            val users = users(elementToExport.projectId) ?: return@withTestRail
            if (progressListener.isCanceled()) {
                return@withTestRail
            }

            // Statuses are matched by name without regard to case, so a local "Failed" matches a
            // server status named "failed". When no name matches, export fails before anything is
            // written.
            val status = statuses.values.firstOrNull { status ->
                status.name.equals(
                    elementToExport.status.name,
                    ignoreCase = true
                )
            } ?: error("Cannot find TestRail status with name: '${elementToExport.status.name}")

            // Written before the test is re-read, so the returned result shows the new status.
            setTestStatus(elementToExport.elementID, status.id)
            val factory = TestRailTsfElementsFactory(settings, statusProvider, cache)

            // If the test cannot be read back, the status is still set but the result stays empty.
            test(elementToExport.elementID)?.let { t ->
                integrationResult.add(
                    factory.createTestResult(
                        elementToExport.projectId,
                        t,
                        t.status,
                        with(users) { t.assignedTo }
                    )
                )
            }
        }

        return integrationResult
    }

    /**
     * Reuses the stored list when present and otherwise loads it once and stores it.
     */
    private fun availableStatuses(connection: TestRailConnectionSettings): AvailableTestExecutionStatusesProvider {
        // Copied to a local, because a mutable property cannot be smart-cast from nullable.
        val statuses = statuses
        return if (statuses != null) {
            statuses
        } else {
            loadAvailableStatuses(connection).also { this.statuses = it }
        }
    }

    /**
     * Statuses are keyed by name in a LinkedHashMap, so they keep the server's order and a
     * duplicate name keeps the later entry. Only IOException is caught. Other failures propagate
     * to the caller.
     */
    private fun loadAvailableStatuses(connection: TestRailConnectionSettings): AvailableTestExecutionStatusesProvider {
        val testStatuses = LinkedHashMap<String, TestRailTestExecutionStatus>()

        try {
            withTestRail(connection) {
                statuses.values.asSequence().map { status ->
                    TestRailTestExecutionStatus(status)
                }.forEach { status ->
                    testStatuses += status
                }
            }
        } catch (ioe: IOException) {
            // When FINE logging is enabled, the warning includes the full stack trace. Otherwise
            // only the exception's text is logged.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(
                    Level.WARNING,
                    "Failed to get TestRail statuses from <${connection.url}>",
                    ioe
                )
            } else {
                logger.warning("Failed to get TestRail statuses from <${connection.url}>: $ioe")
            }
        }

        // Fall back to the built-in TestRail statuses when none could be loaded
        if (testStatuses.isEmpty()) {
            logger.info("Using TestRail default system statuses.")
            testStatuses.putAll(DEFAULT_SYSTEM_STATUSES)
        }

        // A failed load still returns a provider, with the default statuses in place of the
        // server's.
        return TestRailAvailableTestExecutionStatusesProvider(testStatuses)
    }

    override suspend fun getMetaDataDescription(connectionSettings: ConnectionSettings): MetadataDescription {
        require(connectionSettings is TestRailConnectionSettings)

        // The case field definitions come from the server and are wrapped as the metadata
        // description.
        val fields = withTestRail(connectionSettings) {
            caseFields
        }
        return TestRailMetaDataDescription(fields)
    }

    /**
     * The element list is mutable so that each import path can add elements as it produces them.
     * isCanceled defaults to false and is set only by the full import.
     */
    private data class BasicTmsIntegrationResult(
        override val syncedTmsElements: MutableList<TmsElement> = mutableListOf(),
        override val isCanceled: Boolean = false
    ) : TmsIntegrationResult {
        fun add(element: TmsElement) = syncedTmsElements.add(element)
    }

    companion object {

        private val logger = Logger.getLogger(TestRailIntegrationService::class.java.name)

        /**
         * Adds a status under its name. Adding a second status with the same name replaces the
         * first.
         */
        operator fun MutableMap<String, TestRailTestExecutionStatus>.plusAssign(status: TestRailTestExecutionStatus) {
            put(status.name, status)
        }

        private val DEFAULT_SYSTEM_STATUSES: Map<String, TestRailTestExecutionStatus>
            get() {
                val status = mutableMapOf<String, TestRailTestExecutionStatus>()
                status += TestRailTestExecutionStatus("passed", color = StatusColor(3979344))
                status += TestRailTestExecutionStatus("blocked", color = StatusColor(5855577))
                status += TestRailTestExecutionStatus("retest", color = StatusColor(16564736))
                status += TestRailTestExecutionStatus("failed", color = StatusColor(14942278))
                return status.toUnmodifiableMap()
            }
    }
}
