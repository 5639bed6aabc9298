/*
 * Connects line profiling to the profiler's output. postprocessProfile wraps the finished
 * ProfileStats in a LineProfileSuite and puts that inside a ProfileSuiteBundle. It then hands the
 * bundle to the project's ProfileDataManager on the UI thread. The bundle changes how line markers
 * are drawn so that profiling results go through ProfileLineMarkerRenderer. This customizer
 * supplies no command-line patcher and parses no samples.
 */
package com.jetbrains.python.profiler.lines

import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.LineMarkerRendererWithErrorStripe
import com.intellij.openapi.project.Project
import com.intellij.rt.coverage.data.LineData
import com.intellij.util.Function
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.ProfileStats
import com.jetbrains.python.profiler.PythonProfilerCustomizer
import com.jetbrains.python.profiler.Sample
import java.util.TreeMap

class PythonLineProfiler : PythonProfilerCustomizer {
  class ProfileSuiteBundle(var suite: LineProfileSuite) : CoverageSuitesBundle(suite) {
    override fun getLineMarkerRenderer(lineNumber: Int,
                                       className: String?,
                                       lines: TreeMap<Int, LineData>,
                                       coverageByTestApplicable: Boolean,
                                       coverageSuite: CoverageSuitesBundle,
                                       newToOldConverter: Function<Int, Int>,
                                       oldToNewConverter: Function<Int, Int>,
                                       subCoverageActive: Boolean): LineMarkerRendererWithErrorStripe? {
      // Both line-number converters are passed as null instead of being forwarded, and the bundle
      // argument is not used.
      return ProfileLineMarkerRenderer.getRenderer(lineNumber, className, lines, coverageByTestApplicable, null, null, subCoverageActive)
    }

  }

  override fun createCommandLinePatcher(): Nothing? {
    return null
  }

  override fun parseSample(name: String): Sample? {
    return null
  }

  override fun postprocessProfile(project: Project, profile: ProfileStats) {
    val dataManager = ProfileDataManager.getInstance(project)
    val bundle = ProfileSuiteBundle(LineProfileSuite(profile))
    // The suite is built and the tree walked on the calling thread; only the bundle selection
    // moves to the event dispatch thread, and it runs at once if already there.
    UIUtil.invokeLaterIfNeeded { dataManager.chooseSuitesBundle(bundle) }
  }
}
