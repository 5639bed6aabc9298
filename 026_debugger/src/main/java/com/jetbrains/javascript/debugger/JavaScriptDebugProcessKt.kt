/*
 * Maps a debugger source URL with the meteor scheme to a local project file. Candidates are
 * project content files with the URL's file name; with source text the best byte match wins
 * through selectMostSimilarFile, and without it only a single candidate is accepted.
 */
package com.jetbrains.javascript.debugger

import com.intellij.lang.javascript.JSMinifiedFileUtil
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.MAX_SCORE
import com.intellij.openapi.util.text.SimilarityIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectScope
import com.intellij.util.PathUtilRt
import com.intellij.util.Url
import com.intellij.util.Urls

val LOG = Logger.getInstance(JavaScriptDebugProcess::class.java)

/**
 * Returns null for other schemes, an empty file name, no candidates, several candidates without
 * source text, or no candidate scoring above the threshold.
 */
internal fun resolveFileBySourceUrl(project: Project, url: Url, sourceContent: String?): Url? {
  if (url.scheme != "meteor") {
    return null
  }

  val fileName = PathUtilRt.getFileName(url.path)
  if (!fileName.isEmpty()) {
    val scope: GlobalSearchScope = ProjectScope.getContentScope(project)
    var files: Collection<VirtualFile>
    // The file-name index is queried only while the read action token is held, and finish runs
    // even if the lookup throws.
    val token = ReadAction.start()
    try {
      files = FilenameIndex.getVirtualFilesByName(project, fileName, scope)
    }
    finally {
      token.finish()
    }
    if (!files.isEmpty()) {
      if (!sourceContent.isNullOrEmpty()) {
        val file = selectMostSimilarFile(files, sourceContent, project)
        if (file != null) {
          return Urls.newLocalFileUrl(file)
        }
      }
      else if (files.size == 1) {
        return Urls.newLocalFileUrl(files.first())
      }
    }
  }
  return null
}

/**
 * Source content must be non-null because it is dereferenced with !!. A tie keeps the earlier
 * file, since replacement needs a strictly higher score.
 */
fun selectMostSimilarFile(files: Collection<VirtualFile>, sourceContent: String?, project: Project? = null): VirtualFile? {
  val sourceBytes = sourceContent!!.toByteArray()
  var sourceIndex: SimilarityIndex? = null
  val renameScore = 60
  var targetFile: VirtualFile? = null
  var lastMatchedScore = renameScore
  for (eachFile in files) {
    val fileLength = eachFile.length.toInt()
    val maxLength = maxOf(sourceBytes.size, fileLength)
    val minLength = minOf(sourceBytes.size, fileLength)
    // A 1000-byte source against a 700-byte file gives 70 and is scored, but against a 500-byte
    // file gives 50 and is skipped.
    if (minLength * 100 / maxLength >= renameScore) {
      if (project != null) {
        var isFileMinified : Boolean
        val token = ReadAction.start()
        try {
          isFileMinified = JSMinifiedFileUtil.isFileMinified(eachFile, project)
        }
        finally {
          token.finish()
        }
        if (isFileMinified) {
          continue
        }
      }
      val bs = eachFile.contentsToByteArray()
      val score = if (sourceBytes.contentEquals(bs)) {
        MAX_SCORE
      }
      else {
        // The source index is built lazily once and reused for every later candidate.
        if (sourceIndex == null) {
          sourceIndex = SimilarityIndex(sourceBytes)
        }
        sourceIndex!!.score(SimilarityIndex(bs))
      }

      // map the content score onto the rename score scale
      val sane = (99 * score + 100) / 10000
      if (sane > lastMatchedScore) {
        targetFile = eachFile
        lastMatchedScore = sane
      }
    }
  }
  return targetFile
}
