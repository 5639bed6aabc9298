/*
 * Wraps a TestRail API client built from connection settings and exposes lookups, listings,
 * creation calls and import routines over it. Each request goes through executeHandlingRateLimit,
 * which retries when executeOnce turns an HTTP 429 into a TransientIoException, and listings also
 * go through executeHandlingPaging, which walks offset/limit pages. Lookups by id pass through
 * handleZeroId, so a 0 or null id, or an HTTP 400 reply, yields null or an empty list. Reference
 * data such as case fields, types, priorities, statuses and result fields is fetched on first
 * access and then kept for the life of the instance. The extension members move between plans,
 * runs, tests and cases by issuing further requests, and the import functions walk a project's
 * suites, then their sections, then their cases, while reporting progress.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.PageRequest
import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.TestRailException
import com.codepine.api.testrail.model.Case
import com.codepine.api.testrail.model.CaseField
import com.codepine.api.testrail.model.CaseType
import com.codepine.api.testrail.model.Milestone
import com.codepine.api.testrail.model.Plan
import com.codepine.api.testrail.model.Priority
import com.codepine.api.testrail.model.Project
import com.codepine.api.testrail.model.Result
import com.codepine.api.testrail.model.ResultField
import com.codepine.api.testrail.model.Run
import com.codepine.api.testrail.model.Section
import com.codepine.api.testrail.model.Status
import com.codepine.api.testrail.model.Suite
import com.codepine.api.testrail.model.Test
import com.codepine.api.testrail.model.User
import com.fasterxml.jackson.core.JsonParseException
import com.jetbrains.collections.toUnmodifiableList
import com.jetbrains.integrations.core.LOGGER
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.core.forEachWithProgress
import com.jetbrains.integrations.core.subProgressFor
import com.jetbrains.integrations.testrail.model.CaseIdExt
import com.jetbrains.integrations.testrail.model.CaseIds
import com.jetbrains.integrations.testrail.model.SuiteIds
import com.jetbrains.integrations.testrail.model.TestRailProjectWrapper
import com.jetbrains.integrations.testrail.model.TestRailSectionWrapper
import com.jetbrains.integrations.testrail.model.TestRailSuiteWrapper
import com.jetbrains.io.TransientIoException
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.io.IOException
import java.net.ConnectException
import java.net.MalformedURLException
import java.net.UnknownHostException

/**
 * One instance owns one underlying TestRail client, and every lazy cache below belongs to that
 * instance, so a new instance fetches the reference data again.
 */
class TestRailClient(connectionSettings: TestRailConnectionSettings) {
  /**
   * Used only by urlWithBasePath to build browser links, never for API requests.
   */
  private val url = connectionSettings.url

  /**
   * Shared by all requests: requestBlock in executeHandlingRateLimit and executeHandlingPaging
   * receives this client to build its request.
   */
  private val innerClient = TestRail.builder(url, connectionSettings.user, connectionSettings.password)
    .applicationName("Aqua")
    .build()

  /**
   * Indexed by id for caseField lookups; if the first fetch throws, Kotlin's lazy stores nothing,
   * so the next access tries the request again.
   */
  val caseFields: Map<Int, CaseField> by lazy {
    executeHandlingRateLimit { it.caseFields().list() }?.associateBy { it.id } ?: emptyMap()
  }

  /**
   * This list is passed to every case request (cases and case) along with the case call itself.
   */
  val caseFieldsValues: List<CaseField> by lazy {
    caseFields.values.toList()
  }

  val caseTypes: Map<Int, CaseType> by lazy {
    executeHandlingRateLimit { it.caseTypes().list() }?.associateBy { it.id } ?: emptyMap()
  }

  val priorities: Map<Int, Priority> by lazy {
    executeHandlingRateLimit { it.priorities().list() }?.associateBy { it.id } ?: emptyMap()
  }

  val statuses: Map<Int, Status> by lazy {
    executeHandlingRateLimit { it.statuses().list() }?.associateBy { it.id } ?: emptyMap()
  }

  val resultFields: List<ResultField> by lazy {
    executeHandlingRateLimit { it.resultFields().list() }?.toUnmodifiableList() ?: emptyList()
  }

  /**
   * The id is appended after the base path; for example, a url "base" and id 42 give
   * "base/index.php?/cases/view/42".
   */
  val Int.caseUrl: String get() = urlWithBasePath() + "cases/view/" + this
  val Int.testUrl: String get() = urlWithBasePath() + "tests/view/" + this

  val Case.url: String get() = id.caseUrl

  val Plan.milestone: Milestone? get() = milestone(milestoneId)
  val Plan.project: Project? get() = project(projectId)

  val Plan.Entry.suite: Suite? get() = suite(suiteId)

  /**
   * Refetches the run's plan by planId and searches its entries for entryId; the result is null if
   * the plan or a matching entry is missing.
   */
  val Plan.Entry.Run.entry: Plan.Entry? get() = plan(planId)?.entries()?.find { it.id == entryId }

  /**
   * Uses the entries already on this object when present; otherwise it fetches the plan again by
   * id and falls back to an empty list.
   */
  fun Plan.entries(): List<Plan.Entry> = entries ?: plan(id)?.entries ?: emptyList()

  val Run.milestone: Milestone? get() = milestone(milestoneId)
  val Run.project: Project? get() = project(projectId)
  val Run.suite: Suite? get() = suite(suiteId)
  /**
   * Nothing is cached here: each access issues a fresh paged listing of the run's tests.
   */
  val Run.tests: List<Test> get() = testsOfRun(id)
  /**
   * Each test's case id and test id are packed together into one Long through CaseIdExt.rawValue,
   * and the run id travels with them, so importSection can later recover both ids.
   */
  fun Run.caseIds(): CaseIds.SelectedCases = CaseIds.SelectedCases(id, tests.asSequence()
      .map { CaseIdExt(it.caseId, it.id) }
      .map { it.rawValue }
      .toList().toLongArray())

  val Test.url: String get() = id.testUrl
  val Test.case: Case? get() = case(caseId)
  val Test.milestone: Milestone? get() = milestone(milestoneId)
  val Test.priority: Priority? get() = priority(priorityId)
  val Test.run: Run? get() = run(runId)
  val Test.status: Status? get() = status(statusId)
  val Test.type: CaseType? get() = caseType(typeId)

  /**
   * These four lookups read the lazily fetched maps, so the first call triggers the request; a
   * null or unknown id returns null.
   */
  fun caseField(caseFieldId: Int?): CaseField? = caseFields[caseFieldId]
  fun caseType(caseTypeId: Int?): CaseType? = caseTypes[caseTypeId]
  fun priority(priorityId: Int?): Priority? = priorities[priorityId]
  fun status(statusId: Int?): Status? = statuses[statusId]

  fun milestone(milestoneId: Int?): Milestone? =
    handleZeroId(milestoneId) { id -> executeHandlingRateLimit { it.milestones().get(id) } }

  fun queryUsers(): List<User> {
    return executeHandlingRateLimit { it.users().list() }?.toUnmodifiableList() ?: emptyList()
  }

  /**
   * The users are wrapped so that callers can resolve assignee and creator ids through
   * ProjectUsers.
   */
  fun users(projectId: Int?): ProjectUsers? {
    return handleZeroId(projectId) { id ->
      executeHandlingRateLimit { it.users().listUsersByProject(id) }
    }?.let { ProjectUsers(it) }
  }

  /**
   * Each filter is applied in order to a fresh list request before offset and limit are set,
   * because executeHandlingPaging rebuilds the request for every page.
   */
  fun allProjects(vararg filters: TestRail.Projects.List.() -> TestRail.Projects.List): List<Project> =
    executeHandlingPaging { testRail, offset, limit ->
      filters.fold(testRail.projects().list()) { op, applier -> op.applier() }.offset(offset).limit(limit)
    }.toUnmodifiableList()

  fun project(projectId: Int?): Project? {
    return handleZeroId(projectId) { id -> executeHandlingRateLimit { it.projects().get(id) } }
  }

  fun suites(projectId: Int?): List<Suite> {
    return handleZeroId(projectId) { id -> executeHandlingRateLimit { it.suites().list(id) } }?.toUnmodifiableList()
           ?: emptyList()
  }

  fun suite(suiteId: Int?): Suite? {
    return handleZeroId(suiteId) { id -> executeHandlingRateLimit { it.suites().get(id) } }
  }

  fun sections(projectId: Int?): List<Section> {
    return handleZeroId(projectId) { id ->
      executeHandlingPaging { testRail, offset, limit -> testRail.sections().list(id).offset(offset).limit(limit) }
    }?.toUnmodifiableList()
           ?: emptyList()
  }

  /**
   * A 0 or null suiteId returns an empty list without sending any request.
   */
  fun sections(projectId: Int?, suiteId: Int?): List<Section> {
    return when (suiteId) {
             0, null -> null
             else -> handleZeroId(projectId) { id ->
               executeHandlingPaging { testRail, offset, limit ->
                 testRail.sections().list(id, suiteId).offset(offset).limit(limit)
               }
             }
           }?.toUnmodifiableList()
           ?: emptyList()
  }

  @Throws(TransientIoException::class, ConnectException::class, UnknownHostException::class)
  fun section(sectionId: Int?): Section? {
    return handleZeroId(sectionId) { id -> executeHandlingRateLimit { it.sections().get(id) } }
  }

  /**
   * A 0 or null sectionId, suiteId or projectId each returns an empty list without sending any
   * request.
   */
  fun cases(projectId: Int?,
            suiteId: Int?,
            sectionId: Int?): List<Case> =
    when (sectionId) {
      0, null -> null
      else -> when (suiteId) {
        0, null -> null
        else -> handleZeroId(projectId) { id ->
          executeHandlingPaging { testRail, offset, limit ->
            testRail.cases().list(id, suiteId, caseFieldsValues).setSectionId(sectionId).offset(offset).limit(limit)
          }
        }
      }
    }?.toUnmodifiableList()
    ?: emptyList()

  fun case(caseId: Int?): Case? {
    return handleZeroId(caseId) { id -> executeHandlingRateLimit { it.cases().get(id, caseFieldsValues) } }
  }

  @Throws(TestRailException::class)
  fun plan(projectId: Int?,
           name: String,
           init: Plan.() -> Unit = {}): Plan? {
    // init runs after the name is set on the new Plan, so init can overwrite the name.
    return handleZeroId(projectId) { id ->
      executeHandlingRateLimit { it.plans().add(id, Plan().setName(name).apply(init)) }
    }
  }

  @Throws(TestRailException::class, TransientIoException::class, ConnectException::class, UnknownHostException::class)
  fun Plan.update() {
    // Sends this plan object exactly as it stands, with its current id and fields.
    executeHandlingRateLimit { it.plans().update(this@update) }
  }

  @Throws(TestRailException::class, TransientIoException::class, ConnectException::class, UnknownHostException::class)
  fun Plan.addEntry(init: Plan.Entry.() -> Unit): Plan.Entry? {
    return executeHandlingRateLimit { it.plans().addEntry(id, Plan.Entry().apply(init)) }
  }

  @Throws(TestRailException::class)
  fun plan(planId: Int?): Plan? {
    return handleZeroId(planId) { id -> executeHandlingRateLimit { it.plans().get(id) } }
  }

  fun plansFromProject(projectId: Int?, vararg filters: TestRail.Plans.List.() -> TestRail.Plans.List): List<Plan> {
    return handleZeroId(projectId) { id ->
      executeHandlingPaging { testRail, offset, limit ->
        filters.fold(testRail.plans().list(id)) { op, applier -> op.applier() }.offset(offset).limit(limit)
      }
    }
           ?: emptyList()
  }

  @Throws(TestRailException::class)
  fun run(projectId: Int?, suiteId: Int?, init: Run.() -> Unit = {}): Run? {
    return when (suiteId) {
      0, null -> null
      else -> handleZeroId(projectId) { id ->
        executeHandlingRateLimit { it.runs().add(id, Run().setSuiteId(suiteId).apply(init)) }
      }
    }
  }

  @Throws(TestRailException::class, TransientIoException::class, ConnectException::class, UnknownHostException::class)
  operator fun Run.plusAssign(results: List<Result>) {
    // An empty list returns early, so no request is sent for it.
    if (results.isEmpty()) return
    executeHandlingRateLimit { it.results().addForCases(id, results, resultFields) }
  }

  @Throws(TestRailException::class, TransientIoException::class, ConnectException::class, UnknownHostException::class)
  operator fun Run.plusAssign(result: Result) {
    // The case id for the request is taken from the result object itself.
    executeHandlingRateLimit { it.results().addForCase(id, result.caseId, result, resultFields) }
  }

  @Throws(TestRailException::class)
  fun run(runId: Int?): Run? {
    return handleZeroId(runId) { id -> executeHandlingRateLimit { it.runs().get(id) } }
  }

  fun runsFromProject(projectId: Int?, vararg filters: TestRail.Runs.List.() -> TestRail.Runs.List): List<Run> {
    return handleZeroId(projectId) { id ->
      executeHandlingPaging { testRail, offset, limit ->
        filters.fold(testRail.runs().list(id)) { op, applier -> op.applier() }.offset(offset).limit(limit)
      }
    }
           ?: emptyList()
  }

  fun testsOfRun(runId: Int?): List<Test> {
    return handleZeroId(runId) { id ->
      executeHandlingPaging { testRail, offset, limit -> testRail.tests().list(id).offset(offset).limit(limit) }
    } ?: emptyList()
  }

  fun test(testId: Int?): Test? {
    return handleZeroId(testId) { id -> executeHandlingRateLimit { it.tests().get(id) } }
  }

  @Throws(TransientIoException::class, ConnectException::class, UnknownHostException::class)
  fun testResults(testId: Int?): List<Result>? {
    return handleZeroId(testId) { tid ->
      executeHandlingPaging { testRail, offset, limit ->
        testRail.results().listForTest(tid, resultFields).offset(offset).limit(limit)
      }
    }
  }

  fun setTestStatus(testId: Int, newStatusId: Int): Result? {
    // Only the status is set on this result; the other fields keep Result's defaults.
    val result = Result()
    result.statusId = newStatusId

    return addTestResult(testId, result)
  }

  fun addTestResult(testId: Int?, result: Result): Result? {
    return handleZeroId(testId) { tid -> executeHandlingRateLimit { it.results().add(tid, result, resultFields) } }
  }

  @Throws(IOException::class, TestRailException::class)
  fun importProject(projectToImport: Project,
                    suiteIds: SuiteIds = SuiteIds.AllSuites,
                    progressListener: ProgressListener = ProgressListener.Companion,
                    importLifetime: Lifetime = Lifetime.Eternal): TestRailProjectWrapper {
    // Plans and runs are attached to the project wrapper first, then each suite selected by
    // suiteIds is imported with the case selection that suiteIds gives for that suite id.
    progressListener.progress(0.0) { "Importing project ${projectToImport.name}" }

    val project = TestRailProjectWrapper(projectToImport).apply {
      plansFromProject(projectToImport.id).forEach { this += it }
      runsFromProject(projectToImport.id).forEach { this += it }
    }

    val uniqueSuites = suites(projectToImport.id).asSequence().filter { it.id in suiteIds }.toList()
    uniqueSuites.forEachWithProgress(progressListener, importLifetime) { suiteProgressListener, suite ->
      project += importSuite(suite, suiteIds.caseIds(suite.id), suiteProgressListener, importLifetime)
    }

    return project
  }

  @Throws(IOException::class, TestRailException::class)
  fun importSection(sectionToImport: Section,
                    projectId: Int,
                    suiteId: Int,
                    caseIds: CaseIds = CaseIds.AllCases,
                    progressListener: ProgressListener = ProgressListener.Companion,
                    importLifetime: Lifetime = Lifetime.Eternal): TestRailSectionWrapper {
    progressListener.progress(0.0) { "Importing section ${sectionToImport.name}" }

    // A section must have depth 0 exactly when it has no parent; if not, check throws
    // IllegalStateException before any cases are fetched.
    check((sectionToImport.depth == 0) == (sectionToImport.parentId == null)) {
      "Broken hierarchy for section ${sectionToImport.id}: depth = ${sectionToImport.depth} while parent_id = ${sectionToImport.parentId}"
    }

    val section = TestRailSectionWrapper(sectionToImport, caseIds.runId)

    when (caseIds) {
      is CaseIds.AllCases -> cases(projectId, suiteId, sectionToImport.id)
          .forEachWithProgress(progressListener, importLifetime) { caseProgressListener, case ->
            section += case.importCase(sectionToImport.depth, caseProgressListener)
          }
      is CaseIds.SelectedCases -> {
        // Maps case id to case so that each selected id can be found in this section; a selected
        // id whose case lies elsewhere is skipped.
        val cases = cases(projectId, suiteId, sectionToImport.id).asSequence().map { it.id to it }.toMap()

        // Once the lifetime ends or progress is cancelled, later indices are skipped, and
        // "Cancelled" is reported only when the last index is reached, so it appears once. A run
        // that is never cancelled logs nothing here.
        caseIds.caseIds.forEachIndexed { caseIndex, caseIdExt ->
          when {
            importLifetime.isAlive && !progressListener.isCanceled() -> {
              val subProgressListener = progressListener.subProgressFor(caseIndex, caseIds.caseIds.size)

              // Unpacks the Long built in Run.caseIds back into its case id and test id.
              val (caseId, testId) = CaseIdExt(caseIdExt)
              cases[caseId]?.let {
                // The case is added together with its test id, which ties it to the test in the
                // run named by caseIds.runId.
                section += testId to it.importCase(sectionToImport.depth, subProgressListener)
              }
            }
            caseIndex + 1 == caseIds.caseIds.size -> {
              LOGGER.info("Cancelled.")
              progressListener.progress { "Cancelled" }
            }
          }
        }
      }
    }

    return section
  }

  @Throws(IOException::class, TestRailException::class)
  fun importSuite(suiteToImport: Suite,
                  caseIds: CaseIds = CaseIds.AllCases,
                  progressListener: ProgressListener = ProgressListener.Companion,
                  importLifetime: Lifetime = Lifetime.Eternal): TestRailSuiteWrapper {
    progressListener.progress(0.0) { "Importing suite ${suiteToImport.name}" }

    val suite = TestRailSuiteWrapper(suiteToImport)

    // Sections come from the suite's project and suite ids, and each one is imported with the same
    // caseIds selection.
    sections(suiteToImport.projectId, suiteToImport.id).forEachWithProgress(progressListener, importLifetime) { sectionProgressListener, section ->
      suite += importSection(section, suiteToImport.projectId, suiteToImport.id, caseIds, sectionProgressListener,
                             importLifetime)
    }

    return suite
  }

  /**
   * Sends no request: it only reports progress and returns the same case. The message is indented
   * two spaces per depth level, so depth 2 adds four spaces.
   */
  fun Case.importCase(sectionDepth: Int,
                      progressListener: ProgressListener = ProgressListener.Companion): Case {
    progressListener.progress(0.0) { "  ".repeat(sectionDepth) + "Importing case $title" }

    return this
  }

  /**
   * A slash is inserted only when url lacks one, so "base" and "base/" both give
   * "base/index.php?/".
   */
  private fun urlWithBasePath(basePath: String = "index.php?/") =
    if (url.endsWith('/')) "$url$basePath" else "$url/$basePath"

  // A zero id means "no entity"; HTTP 400 from TestRail is treated the same way.
  @Throws(TestRailException::class, TransientIoException::class, ConnectException::class, UnknownHostException::class)
  private fun <T> handleZeroId(id: Int?,
                               block: (Int) -> T): T? = when (id) {
    // Any other response code is rethrown, and exceptions of other types thrown by block pass
    // through unchanged.
    0, null -> null
    else -> {
      try {
        id.let(block)
      }
      catch (tre: TestRailException) {
        if (tre.responseCode == 400
        ) null
        else throw tre
      }
    }
  }

  @Throws(TestRailException::class, TransientIoException::class, MalformedURLException::class, ConnectException::class,
          UnknownHostException::class, JsonParseException::class)
  /**
   * A 429 becomes a TransientIoException, which is the only exception that
   * executeHandlingRateLimit retries. The ClassCastException clause comes before the
   * RuntimeException clause, so it gets its own conversion; any other runtime exception is
   * replaced by its cause when it has one.
   */
  private fun <T> executeOnce(request: Request<T>): T = try {
    request.execute()
  }
  catch (tre: TestRailException) {
    if (tre.responseCode == 429) {
      throw TransientIoException("Received HTTP 429 ${tre.message}.")
    }
    else {
      throw tre
    }
  }
  catch (cce: ClassCastException) {
    // a malformed response is reported as a connection failure
    throw ConnectException(cce.message).apply { initCause(cce) }
  }
  catch (re: RuntimeException) {
    throw re.cause ?: re
  }

  /**
   * The request is built once and run again on each attempt. With the defaults that means up to 5
   * attempts and 4 pauses of 5000 ms, after which the last TransientIoException is rethrown. Null
   * is returned only when retryLimit is below 1, because the loop then never runs.
   */
  private fun <T> executeHandlingRateLimit(retryLimit: Int = 5,
                                           pauseMills: Long = 5000,
                                           requestBlock: (TestRail) -> Request<T>): T? {
    val request = requestBlock(innerClient)

    for (i in 1..retryLimit) {
      try {
        return executeOnce(request)
      }
      catch (ex: TransientIoException) {
        if (i == retryLimit) throw ex
        Thread.sleep(pauseMills)
      }
    }

    return null
  }

  private fun <T> executeHandlingPaging(retryLimit: Int = 5,
                                        pauseMills: Long = 5000,
                                        requestBlock: (TestRail, Int, Int) -> PageRequest<T>): List<T> {
    // Each page asks for 250 items, and the loop stops at the first page whose size differs from
    // 250. For example, 600 items take requests at offsets 0, 250 and 500 returning 250, 250 and
    // 100 items, while exactly 500 items take a third request that returns 0.
    val responseSizeLimit = 250

    var offset = 0
    val results = mutableListOf<T>()

    while (true) {
      val request = requestBlock(innerClient, offset, responseSizeLimit)
      // Null is possible only when retryLimit is below 1, and it ends paging with whatever results
      // were collected so far.
      val page = executeHandlingRateLimit(retryLimit, pauseMills) { request } ?: break
      val items = page.items
      results.addAll(items)

      offset += responseSizeLimit
      if (items.size != responseSizeLimit) break
    }

    return results
  }

  /**
   * An inner class, so it is tied to this client. Its extension members resolve ids only within
   * this project's user list and apply only inside this object's scope.
   */
  inner class ProjectUsers(val usersList: List<User>) {
    /**
     * associateBy keeps the last user when ids repeat, and a null or unknown id in the lookups
     * below gives null.
     */
    val users: Map<Int, User> = usersList.associateBy { it.id }

    fun user(userId: Int?): User? = users[userId]

    val Plan.assignedTo: User? get() = user(assignedtoId)

    val Test.assignedTo: User? get() = user(assignedtoId)

    fun Run.createdBy(): User? = user(createdBy)

    fun Plan.createdBy(): User? = user(createdBy)
  }
}
