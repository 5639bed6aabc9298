/*
 * Converts a profiler call tree into coverage data so that the coverage machinery can show line
 * hit counts. When the suite is built, it walks the tree once and adds up hits for each file and
 * line in a nested map. Later, loadProjectInfo turns that map into ProjectData, with each file's
 * lines held in an array indexed by line number.
 */
package com.jetbrains.python.profiler.lines

import com.google.common.collect.Maps
import com.intellij.coverage.BaseCoverageSuite
import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageFileProvider
import com.intellij.openapi.editor.Editor
import com.intellij.rt.coverage.data.LineData
import com.intellij.rt.coverage.data.ProjectData
import com.jetbrains.python.coverage.PyCoverageEngine
import com.jetbrains.python.profiler.CallTreeNode
import com.jetbrains.python.profiler.ProfileStats

/**
 * The stub provider reports an empty path that exists and is valid; the data comes from the walked
 * call tree instead.
 */
class LineProfileSuite(stats: ProfileStats) : BaseCoverageSuite("LineProfiling", object : CoverageFileProvider {
  override fun getCoverageDataFilePath(): String = ""
  override fun ensureFileExists(): Boolean = true
  override fun isValid(): Boolean = true
}, System.currentTimeMillis(), false, false, false, null) {
  val engine: PyCoverageEngine = object : PyCoverageEngine() {
    // Returns the lines unchanged, or an empty array when none are given.
    override fun postProcessExecutableLines(executableLines: Array<Any>?, editor: Editor?): Array<Any> {
      return executableLines
             ?: arrayOf()
    }
  }

  override fun getCoverageEngine(): CoverageEngine {
    return engine
  }

  override fun isCoverageByTestApplicable(): Boolean {
    return false
  }

  // Declared above the init block on purpose, since Kotlin runs initializers in order; walkTree
  // would otherwise find this map still null.
  private val myFilesWithLines = Maps.newHashMap<String, MutableMap<Int, LineData>>()

  init {
    walkTree(stats.callTree)
  }

  private fun walkTree(tree: CallTreeNode?) {
    if (tree == null) return
    // A file gets an entry even if this node recorded no line hits.
    val lines = myFilesWithLines.getOrPut(tree.file) {
      Maps.newHashMap<Int, LineData>()
    }
    for (e in tree.lineHits) {
      val line = e.key.toInt()
      val hits = e.value.toInt()
      lines.getOrPut(line) { LineData(line, "") }.hits += hits
    }
    for (c in tree.children) {
      walkTree(c)
    }
  }

  override fun loadProjectInfo(): ProjectData? {
    return projectData()
  }

  fun projectData(): ProjectData {
    val data = ProjectData()
    for ((k, lines) in myFilesWithLines) {
      val file = data.getOrCreateClassData(k)
      // Sized to the largest line plus one so line numbers index directly: lines {3, 7} give
      // length 8 with nulls elsewhere, and an empty map gives length 0.
      val linesArray = arrayOfNulls<LineData>((lines.keys.max() ?: -1) + 1)
      for ((k, v) in lines) {
        linesArray[k] = v
      }
      file.lines = linesArray
    }
    return data
  }
}
