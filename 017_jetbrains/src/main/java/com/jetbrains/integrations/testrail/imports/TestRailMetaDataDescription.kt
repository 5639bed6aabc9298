/*
 * Maps TestRail metadata onto the generic MetadataDescription contract. It picks which TestRail ID
 * key identifies each kind of test-specification element, names the ID keys to hide, and labels
 * metadata using the project's case field definitions. Preconditions and expected results are read
 * straight from raw metadata. The ID keys come from TestSuiteGenerator's companion, so both
 * classes rely on the same key names.
 */
package com.jetbrains.integrations.testrail.imports

import com.codepine.api.testrail.model.CaseField
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteGenerator
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteGenerator.Companion.META_TESTRAIL_CASE_ID
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteGenerator.Companion.META_TESTRAIL_ENTRY_ID
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteGenerator.Companion.META_TESTRAIL_PROJECT_ID
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteGenerator.Companion.META_TESTRAIL_RUN_ID
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteGenerator.Companion.META_TESTRAIL_SECTION_ID
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteGenerator.Companion.META_TESTRAIL_SUITE_ID
import com.jetbrains.integrations.testrail.imports.codegen.TestSuiteGenerator.Companion.META_TESTRAIL_TEST_ID
import com.jetbrains.tests.specification.MetadataProvider
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestExecutionResult
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.getValueFrom

public class TestRailMetaDataDescription(caseFields: Map<Int, CaseField>) : MetadataDescription {
    /**
     * Indexed by field name so lookups by metadata name are direct; if two case fields share a
     * name, associateBy keeps the last one.
     */
    private val fieldsByName: Map<String, CaseField> = caseFields.values.associateBy { it.name }

    /**
     * The key is chosen by the provider's runtime type, and the first matching branch wins; a null
     * from one key falls through to the next in the elvis chains.
     */
    override fun getNumericTmsId(metadataProvider: MetadataProvider): Int? {
        return when (metadataProvider) {
            is TestCase -> {
                META_TESTRAIL_CASE_ID.getValueFrom(metadataProvider)
            }
            is TestSuite -> {
                // A suite carrying a section ID reports that ID; only suites without one fall back
                // to the suite ID.
                META_TESTRAIL_SECTION_ID.getValueFrom(metadataProvider)
                    ?: META_TESTRAIL_SUITE_ID.getValueFrom(metadataProvider)
            }
            is TestRun,
            is TestPlan -> {
                META_TESTRAIL_RUN_ID.getValueFrom(metadataProvider)
            }
            is TestExecutionResult -> {
                META_TESTRAIL_TEST_ID.getValueFrom(metadataProvider)
            }
            else -> {
                // For any other provider the keys are tried from most to least specific: case,
                // test, entry, section, suite, then run; the result is null only if none is
                // present.
                META_TESTRAIL_CASE_ID.getValueFrom(metadataProvider)
                    ?: META_TESTRAIL_TEST_ID.getValueFrom(metadataProvider)
                    ?: META_TESTRAIL_ENTRY_ID.getValueFrom(metadataProvider)
                    ?: META_TESTRAIL_SECTION_ID.getValueFrom(metadataProvider)
                    ?: META_TESTRAIL_SUITE_ID.getValueFrom(metadataProvider)
                    ?: META_TESTRAIL_RUN_ID.getValueFrom(metadataProvider)
            }
        }
    }

    /**
     * A fresh set is built on every access.
     */
    override val tmsHiddenMetadataKeys: Set<String> get() {
        return setOf(
            META_TESTRAIL_PROJECT_ID.name,
            META_TESTRAIL_SECTION_ID.name,
            META_TESTRAIL_SUITE_ID.name,
            META_TESTRAIL_RUN_ID.name,
            META_TESTRAIL_CASE_ID.name,
            META_TESTRAIL_TEST_ID.name,
            META_TESTRAIL_ENTRY_ID.name,
        )
    }

    override fun getCaseFieldLabel(metadataName: String): String {
        // Prefers the label TestRail defines for a case field of that exact name; otherwise the
        // raw name is shown with underscores as spaces, so "custom_priority" becomes "custom
        // priority".
        return fieldsByName[metadataName]?.label ?: metadataName.replace("_", " ")
    }

    override fun isCaseField(metadataName: String): Boolean {
        // Every name counts as a case field unless it appears in the blacklist below.
        return metadataName !in caseFieldNamesBlackList
    }

    override fun getPreconditions(metadataProvider: MetadataProvider): String? {
        // A missing key gives null; a value of any non-String type makes the cast throw
        // ClassCastException.
        return metadataProvider.metadata[META_PRECONDITIONS] as String?
    }

    override fun getExpectedResult(metadataProvider: MetadataProvider): String? {
        // Same lookup and cast rule as getPreconditions, under the "expected" key.
        return metadataProvider.metadata[META_EXPECTED] as String?
    }

    public companion object {
        private const val META_PRECONDITIONS = "preconds"
        private const val META_EXPECTED = "expected"
        private const val META_TMS_CONNECTION_ID = "TMS_CONNECTION_ID"
        private const val META_STEPS = "steps"
        private const val META_STEPS_SEPARATED = "steps_separated"

        /**
         * Consulted only by isCaseField.
         */
        private val caseFieldNamesBlackList = listOf(
            TestSuiteGenerator.META_TESTRAIL_CASE_ID,
            META_PRECONDITIONS,
            META_EXPECTED,
            META_TMS_CONNECTION_ID,
            META_STEPS,
            META_STEPS_SEPARATED,
        )
    }
}
