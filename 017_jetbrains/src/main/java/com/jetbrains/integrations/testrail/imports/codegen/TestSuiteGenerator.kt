/*
 * Base for TestRail code generators that derive package names for projects, suites, sections, runs
 * and plans, and record them, along with URLs, as "package" and "url" metadata on a
 * MetadataReceiver. Two schemes exist: the plain computePackageName family joins raw TestRail
 * names with dots, while the Escaped family passes each name through the converter to get
 * identifiers. Both start from settings.destinationPackage and the project name, then add the
 * suite and, for sections, each ancestor section in order from the root. The companion holds the
 * metadata ID keys that TestRailMetaDataDescription reads back.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.codepine.api.testrail.model.Plan
import com.codepine.api.testrail.model.Run
import com.jetbrains.integrations.core.imports.codegen.LiteralToIdentifierConverter
import com.jetbrains.integrations.core.imports.codegen.markdown.MarkdownSplitter
import com.jetbrains.integrations.testrail.imports.settings.TestRailIntegrationSettings
import com.jetbrains.integrations.testrail.model.TestRailProjectWrapper
import com.jetbrains.integrations.testrail.model.TestRailSectionWrapper
import com.jetbrains.integrations.testrail.model.TestRailSuiteWrapper
import com.jetbrains.tests.specification.MetadataIntKey
import com.jetbrains.tests.specification.MetadataReceiver

abstract class TestSuiteGenerator protected constructor(
    val settings: TestRailIntegrationSettings,
    protected val converter: LiteralToIdentifierConverter,
    protected val markdownSplitter: MarkdownSplitter
) {
    protected fun MetadataReceiver.url(name: String) {
        meta("url" to name)
    }

    protected fun MetadataReceiver.packageName(name: String) {
        meta("package" to name)
    }

    private fun MetadataReceiver.packageName(name: () -> String) {
        meta("package" to name())
    }

    /**
     * Joins with a dot only when both parts are non-empty, so a missing destination or project
     * name never leaves a stray dot; both empty gives "".
     */
    protected fun TestRailProjectWrapper.getPackageName(): String {
        val destinationPackage = settings.destinationPackage
        val name = raw.name
        return when {
            destinationPackage.isNullOrEmpty() -> name ?: ""
            name.isNullOrEmpty() -> destinationPackage
            else -> destinationPackage + "." + name
        }
    }

    private fun computePackageName(
        project: TestRailProjectWrapper,
        suite: TestRailSuiteWrapper
    ): String {
        val projectPackage = project.getPackageName()
        val name = suite.raw.name
        // Same joining rule one level down: project package "com.ex.Proj" and suite "Smoke" give
        // "com.ex.Proj.Smoke".
        return when {
            projectPackage.isEmpty() -> name ?: ""
            name.isNullOrEmpty() -> projectPackage
            else -> projectPackage + "." + name
        }
    }

    protected fun MetadataReceiver.packageName(project: TestRailProjectWrapper, suite: TestRailSuiteWrapper) {
        packageName(computePackageName(project, suite))
    }

    protected fun MetadataReceiver.packageName(project: TestRailProjectWrapper, run: Run) {
        // Run and plan packages hang directly under the project package, not under a suite.
        packageName {
            val projectPackage = project.getPackageName()
            when {
                projectPackage.isEmpty() -> run.name ?: ""
                run.name.isNullOrEmpty() -> projectPackage
                else -> projectPackage + "." + run.name
            }
        }
    }

    protected fun MetadataReceiver.packageName(project: TestRailProjectWrapper, plan: Plan) {
        packageName {
            val projectPackage = project.getPackageName()
            when {
                projectPackage.isEmpty() -> plan.name ?: ""
                plan.name.isNullOrEmpty() -> projectPackage
                else -> projectPackage + "." + plan.name
            }
        }
    }

    protected fun MetadataReceiver.packageName(
        project: TestRailProjectWrapper,
        suite: TestRailSuiteWrapper,
        section: TestRailSectionWrapper
    ) {
        packageName(computePackageName(project, suite, section))
    }

    // A section's package is built from the names of its ancestor sections.
    fun computePackageName(
        project: TestRailProjectWrapper,
        suite: TestRailSuiteWrapper,
        section: TestRailSectionWrapper
    ): String {
        // with(suite) resolves parent in the suite's scope, and a root section gets exactly its
        // suite's package. Example: for S3 under S2 under S1, with suite package "p.Suite", S1
        // gives "p.Suite", S2 gives "p.Suite.S1" and S3 gives "p.Suite.S1.S2".
        val parent = with(suite) { section.parent } ?: return computePackageName(project, suite)
        val parentPackage = computePackageName(project, suite, parent)
        val parentName = parent.raw.name
        return when {
            parentPackage.isEmpty() -> parentName ?: ""
            parentName.isNullOrEmpty() -> parentPackage
            else -> parentPackage + "." + parentName
        }
    }

    protected fun TestRailProjectWrapper.getPackageNameEscaped(): CharSequence {
        val destinationPackage = settings.destinationPackage
        // Unlike getPackageName, the project name is converted to an identifier, and a null name
        // is converted as "".
        val projectName = converter.toIdentifier(raw.name ?: "")
        return if (destinationPackage.isNullOrEmpty()) {
            projectName
        } else {
            "$destinationPackage.$projectName"
        }
    }

    protected fun TestRailSuiteWrapper.packageNameEscaped(project: TestRailProjectWrapper): CharSequence {
        val suiteName = converter.toIdentifier(raw.name ?: "")
        // Always joins with a dot, whatever the parts contain.
        return "${project.getPackageNameEscaped()}.$suiteName"
    }

    protected fun TestRailSectionWrapper.packageNameEscaped(
        project: TestRailProjectWrapper,
        suite: TestRailSuiteWrapper
    ): CharSequence {
        // Same recursion as computePackageName, but each ancestor contributes a segment named
        // after it with a Section suffix.
        val parent = with(suite) { this@packageNameEscaped.parent } ?: return suite.packageNameEscaped(project)
        val parentName = parent.raw.name
        // A name containing a space gets " Section", so "Login Page" becomes "Login Page Section"
        // before conversion, while "Login" becomes "LoginSection".
        val sectionName = (parentName ?: "").let {
            if (it.contains(' ')) "$parentName Section" else "${parentName}Section"
        }.let {
            converter.toIdentifier(it)
        }
        return "${parent.packageNameEscaped(project, suite)}.$sectionName"
    }

    /**
     * TestRailMetaDataDescription reads these keys via getValueFrom, and all but the plan key make
     * up its hidden-key set.
     */
    internal companion object {
        internal val META_TESTRAIL_PROJECT_ID = MetadataIntKey("testrail_project_id")
        internal val META_TESTRAIL_SUITE_ID = MetadataIntKey("testrail_suite_id")
        internal val META_TESTRAIL_PLAN_ID = MetadataIntKey("testrail_plan_id")
        internal val META_TESTRAIL_RUN_ID = MetadataIntKey("testrail_run_id")
        internal val META_TESTRAIL_ENTRY_ID = MetadataIntKey("testrail_entry_id")
        internal val META_TESTRAIL_SECTION_ID = MetadataIntKey("testrail_section_id")
        internal val META_TESTRAIL_CASE_ID = MetadataIntKey("testrail_case_id")
        internal val META_TESTRAIL_TEST_ID = MetadataIntKey("testrail_test_id")
    }
}
