/*
 * Imports every TestRail project and generates code for them into a target directory. It first
 * checks the directory, then connects and builds a user map for the generator factory. Next it
 * fetches all projects, each with its own share of the progress. Code generation starts only after
 * every project has been fetched.
 */
package com.jetbrains.integrations.testrail.imports

import com.codepine.api.testrail.TestRailException
import com.codepine.api.testrail.model.User
import com.jetbrains.integrations.core.AbstractProgressListener
import com.jetbrains.integrations.core.subProgressFor
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteCodeGenerator
import com.jetbrains.integrations.testrail.imports.settings.ExtendedTestRailIntegrationSettings
import com.jetbrains.integrations.testrail.withTestRail
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.util.LoggingErrorHandler
import java.io.IOException
import java.nio.file.Files
import java.nio.file.LinkOption
import java.util.logging.Logger
import kotlin.math.roundToInt
import com.jetbrains.integrations.core.LOGGER as CORE_LOGGER

/**
 * Code generation service for TestRail.
 *
 * Fetches all projects from TestRail and generates code for them in the specified folder.
 */
class TestRailCodeGenerationService(
    /**
     * A factory creating the code generator from the TestRail users.
     */
    private val generatorFactory: (users: Map<Int, User>) -> TestSuiteCodeGenerator
) {
    /**
     * Fetches data from TestRail and generates the code for it.
     *
     * @param settings import process settings: file system settings, TestRail remote access credentials etc.
     */
    @Throws(IOException::class, UnrecoverableIoException::class, TestRailException::class)
    fun import(
        settings: ExtendedTestRailIntegrationSettings
    ) {
        // NOFOLLOW_LINKS means a dangling symbolic link counts as missing, so createDirectories is
        // attempted for it.
        if (!Files.exists(settings.sourceDir, LinkOption.NOFOLLOW_LINKS)) Files.createDirectories(settings.sourceDir)
        // Covers the case where the path already exists as a regular file.
        if (!Files.isDirectory(settings.sourceDir))
            throw UnrecoverableIoException("${settings.sourceDir}: not a directory; exiting...")
        // Without force, any single existing entry stops the import before a connection is opened.
        if (!settings.force) Files.newDirectoryStream(settings.sourceDir).use { targetDirEntries ->
            if (targetDirEntries.iterator().hasNext()) {
                throw UnrecoverableIoException(
                    "${settings.sourceDir}: target directory not empty, use -f|--force to override; exiting..."
                )
            }
        }
        
        val connectionSettings = settings.connection
        LOGGER.info("Using \"${settings.sourceDir}\" as the target directory...")
        LOGGER.info("Connecting to <${connectionSettings.url}> as <${connectionSettings.user}>...")
        
        @Suppress("BlockingMethodInNonBlockingContext")
        withTestRail(connectionSettings) {
            // Prepare data model elements
            val allUsers: Map<Int, User> = queryUsers().asSequence().map { user -> user.id to user }.toMap()
            val codeGenerator: TestSuiteCodeGenerator = generatorFactory(allUsers)
            
            val errorHandler: LoggingErrorHandler = LoggingErrorHandler(LOGGER)
            // isCanceled always returns false, so this listener only logs progress.
            val progressListener = object : AbstractProgressListener() {
                override fun isCanceled(): Boolean = false
                override fun progress(ratio: Double, statusText: CharSequence) {
                    // A ratio of 0.05 is logged as "[  5%] text", because the percentage is padded
                    // to three characters.
                    LOGGER.info("[${(ratio * 100).roundToInt().toString().padStart(3)}%] $statusText")
                }
            }
            
            // Import every project with its own share of the overall progress
            val projects = allProjects()
            // The sequence is lazy until toList runs. toList runs importProject for every project
            // before the first generate call.
            projects.asSequence()
                .mapIndexed { index, project ->
                    if (Lifetime.Eternal.isAlive && !progressListener.isCanceled()) {
                        // With 4 projects, index 1 receives the second of four equal progress
                        // slices.
                        val projectProgressListener = progressListener.subProgressFor(
                            index,
                            projects.size
                        )
                        importProject(project, progressListener = projectProgressListener)
                    } else {
                        // "Cancelled." is logged only once, when the last project is reached.
                        if (index + 1 == projects.size) {
                            CORE_LOGGER.info("Cancelled.")
                            progressListener.progress { "Cancelled." }
                        }
                        // Skipped projects become null and are dropped by filterNotNull.
                        null
                    }
                }
                .filterNotNull()
                .toList()
                .forEach { project ->
                    codeGenerator.generate(project, errorHandler)
                }
            
            // Forces the final report to 100% after generation has finished.
            progressListener.progress(1.0) { "" }
        }
    }
    
    companion object {
        private val LOGGER: Logger = Logger.getLogger(TestRailCodeGenerationService::class.java.name)
        
        /**
         * Names of the command-line switch that skips the non-empty directory check.
         */
        const val KEY_FORCE_SHORT: String = "-f"
        const val KEY_FORCE_LONG: String = "--force"
    }
}
