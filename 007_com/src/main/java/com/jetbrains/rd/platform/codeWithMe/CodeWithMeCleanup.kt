/*
 * Removes stale folders left behind by product versions: system folders, config folders, old log
 * folders, installations and runtimes. cleanupCodeWithMeCaches runs the steps in a fixed order
 * because each one feeds the next. removeOldSystemFolders returns the versions whose system
 * folders survive. Those versions protect config folders and installations. removeOldInstallations
 * returns a map of runtime paths that kept installations use, and removeOldJavaRuntimes must not
 * delete those paths. Every deletion goes through removeFolder, and every log text, glob and name
 * comes from decodeString, which reads the table that loadStringTable fills when the object is
 * initialized.
 */
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.io.FileSystemUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remoteDev.downloader.JetBrainsClientDownloaderConfigurationProvider
import com.intellij.util.io.basicAttributesIfExists
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import java.io.IOException
import java.lang.management.ManagementFactory
import java.lang.reflect.InvocationTargetException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.notExists

/**
 * Singleton whose properties are initialized in declaration order on first access, so tables used
 * by decodeString must stay declared above the first property that calls it.
 */
object CodeWithMeCleanup {
  // Per-position salts used when unpacking the encoded string table
  private val stringSalts = intArrayOf(10, 29, 84, 97, 30, 125, 111)

  // Shift applied to each entry, chosen by the first character of the encoded entry
  private val stringShifts = intArrayOf(
    53, 27, 136, 217, 143, 105, 47, 103, 161, 242,
    209, 8, 55, 121, 129, 18, 173, 130, 50, 61,
    149, 6, 0, 65, 62, 75, 179, 124, 21, 59,
    49, 192, 225, 108, 170, 247, 188, 206, 106, 84,
    25, 60, 128, 226, 33, 4, 152, 230, 255, 232,
    198, 245, 181, 213, 228, 30, 229, 81, 2, 189,
    153, 235, 183, 66, 79, 253, 57, 222, 83, 147,
    56, 101, 109, 163, 92, 208, 134, 233, 167, 114,
    99, 156, 199, 197, 175, 9, 14, 238, 98, 10,
    86, 193, 132, 211, 72, 144, 44, 223, 207, 202,
    68, 76, 137, 58, 23, 224, 41, 240, 24, 151,
    159, 166, 36, 148, 195, 194, 111, 32, 157, 142,
    31, 155, 71, 110, 1, 241, 77, 176, 82, 16,
    73, 28, 19, 246, 107, 168, 140, 204, 69, 196,
    38, 37, 138, 215, 227, 248, 177, 160, 244, 239,
    104, 251, 184, 145, 80, 5, 165, 141, 94, 117,
    212, 11, 74, 13, 29, 118, 210, 180, 158, 178,
    119, 164, 185, 154, 15, 90, 64, 26, 112, 243,
    150, 12, 169, 100, 162, 48, 46, 218, 51, 133,
    187, 89, 236, 172, 102, 126, 3, 250, 203, 22,
    200, 220, 113, 116, 39, 93, 127, 45, 131, 135,
    123, 87, 205, 216, 43, 63, 234, 221, 174, 96,
    88, 252, 115, 17, 182, 146, 78, 125, 237, 201,
    91, 186, 35, 219, 67, 7, 190, 42, 97, 34,
    70, 171, 54, 214, 249, 139, 122, 20, 52, 95,
    254, 40, 231, 191, 85, 120,
  )

  /**
   * Filled once at initialization by loadStringTable, which reads stringSalts; moving this above
   * stringSalts would make that read see an uninitialized array.
   */
  private val encryptedStrings: Array<String?> = loadStringTable()
  /**
   * Cache of decoded entries, indexed by the same slot as encryptedStrings; both hold 78 entries,
   * so every slot computed in decodeString must fall in 0..77.
   */
  private val decodedStrings = arrayOfNulls<String>(78)

  /**
   * Name prefix that identifies runtime folders, both in removeOldJavaRuntimes and during the walk
   * inside kept installations.
   */
  private val JbrNamePrefix = decodeString(-1117725953, -1117748120, 46485548790413L.toInt())
  /**
   * Depth limit for the walk inside each kept installation, so that a deep tree is not scanned in
   * full.
   */
  private const val MaxJbrFindDepth = 6
  /**
   * Prefixes that folder names in the system, config and installation folders are matched against;
   * when one prefix starts another, the one listed earlier wins in find and firstOrNull.
   */
  private val productNames = listOf(
    decodeString(-1117725967, 1117723106, 46485548790413L.toInt()),
    decodeString(-1117725962, -1117719276, 46485548790413L.toInt()),
    decodeString(-1117725961, 1117742522, 46485548790413L.toInt()),
  )
  /**
   * Subfolders of the system path that hold installations and runtimes; removeEmptyFolders deletes
   * them again once they are empty.
   */
  private val installationFolders = listOf(
    decodeString(-1117725964, 1117724676, 46485548790413L.toInt()),
    decodeString(-1117725963, -1117727623, 46485548790413L.toInt()),
    decodeString(-1117725958, -1117719827, 46485548790413L.toInt()),
  )

  private val logger = Logger.getInstance(CodeWithMeCleanup::class.java)
  /**
   * JVM start time in epoch milliseconds; an installation modified after this moment is treated as
   * in use by the current session.
   */
  private val jvmStartTimeMs = ManagementFactory.getRuntimeMXBean().startTime

  /**
   * Age limit in days for log folders, read once during object initialization from a string
   * returned by a reflective static call. A non-numeric value makes toLong throw, which fails
   * initialization of the whole object.
   */
  private val cleanupPeriod: Long = run {
    val arguments = ReflectiveCalls.packArguments(
      decodeString(-1117725960, 1117728495, 46485548790413L.toInt()),
      decodeString(-1117725959, -1117727361, 46485548790413L.toInt()),
    )
    val method = ReflectiveCalls.findMethod(8292018631308688713L, 46485548790413L)
    val value = try {
      method.invoke(null, *arguments) as String
    }
    catch (e: InvocationTargetException) {
      // The wrapped exception is rethrown so that callers see the real cause instead of the
      // reflection wrapper.
      throw e.targetException
    }
    value.toLong()
  }

  /**
   * Looked up again on every access instead of cached. If the service is missing, it throws with
   * the service class name, its class loader and the current client id to help diagnose loading
   * problems.
   */
  private val config: JetBrainsClientDownloaderConfigurationProvider
    get() {
      val key = 115362180365235L.toInt()
      val serviceClass = JetBrainsClientDownloaderConfigurationProvider::class.java
      return ApplicationManager.getApplication().getService(serviceClass)
             ?: throw RuntimeException(decodeString(641225612, -641235238, key) + serviceClass.name +
                                       decodeString(641225613, -641216372, key) + serviceClass.classLoader +
                                       decodeString(641225614, 641212771, key) + ClientId.currentOrNull + "")
    }

  /**
   * Entry point. Any exception stops the remaining steps and is logged as an error instead of
   * propagating, so cleanup never breaks its caller.
   */
  fun cleanupCodeWithMeCaches(
    systemPath: Path,
    configPath: Path,
    baseLogsPath: Path?,
    currentVersionLogsPath: Path,
  ) {
    val key = 84060326082325L.toInt()
    logger.info(decodeString(773824300, 773827690, key) + systemPath + decodeString(773824301, 773845757, key) + jvmStartTimeMs)
    try {
      // Runs first because the versions it keeps are needed by both the config and the
      // installation steps.
      val attachedPaths = removeOldSystemFolders(systemPath, baseLogsPath)
      removeOldConfigFolders(configPath, attachedPaths)
      logsFolderCleanup(currentVersionLogsPath)
      // When version management is off, installations and runtimes are left untouched and only the
      // remaining steps run.
      if (config.clientVersionManagementEnabled) {
        val outPaths = removeOldInstallations(systemPath, attachedPaths)
        removeOldJavaRuntimes(systemPath, outPaths)
      }
      // Runs last so that installation folders emptied by the earlier steps are removed too.
      removeEmptyFolders(systemPath)
    }
    catch (t: Exception) {
      logger.error(t)
    }
  }

  /**
   * Deletes each installation folder only when its directory stream yields no entry; a failure on
   * one folder is logged as a warning and the rest are still checked.
   */
  private fun removeEmptyFolders(rootPath: Path) {
    val key = 94694826110999L.toInt()
    installationFolders.forEach {
      val path = rootPath.resolve(it)
      try {
        if (path.isDirectory() && Files.newDirectoryStream(path, "").use { !it.iterator().hasNext() }) {
          Files.deleteIfExists(path)
        }
      }
      catch (t: Exception) {
        logger.warn(decodeString(612849697, -612838375, key) + path, t)
      }
    }
  }

  /**
   * Removes runtimes that are neither among the two newest, nor younger than 30 days, nor
   * referenced by a kept installation.
   */
  private fun removeOldJavaRuntimes(rootPath: Path, outPaths: Map<Path, String>) {
    val key = 126912641995347L.toInt()
    val arguments = ReflectiveCalls.packArguments(decodeString(-653378970, -653384433, key))
    val method = ReflectiveCalls.findMethod(-7818760464990958283L, 126912641995347L)
    // May be null, and then no runtime is excluded by equality; the current runtime cache is
    // otherwise never deleted.
    val currentJbrCache = try {
      method.invoke(null, *arguments) as String?
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }?.let { Paths.get(it) }

    // Pipeline: collect matching entries from every installation folder, keep those with the
    // runtime prefix, pair each with its modification time, and sort newest first. Entries whose
    // attributes cannot be read are dropped and never deleted. For example, with runtimes A–E
    // newest first, A and B are kept unconditionally, C at 10 days is kept, D at 40 days is kept
    // if outPaths holds it, and E at 40 days is removed.
    val thirtyDaysAgo = Instant.now().minus(30, ChronoUnit.DAYS)
    installationFolders
      .flatMap { rootPath.resolve(it).listDirectoryEntriesSafe(decodeString(-653378975, -653375872, key)) ?: emptyList() }
      .asSequence()
      .filter { path -> path.name.startsWith(JbrNamePrefix) && path != currentJbrCache }
      .mapNotNull { path -> path.basicAttributesIfExists()?.lastModifiedTime()?.let { path to it } }
      .sortedByDescending { (_, timestamp) -> timestamp }
      .mapIndexed { _, entry -> entry }
      .drop(2) // The two latest runtimes are always kept
      .forEach { (path, timeFile) ->
        val lastModified = timeFile.toInstant()

        when {
          // Keep if younger than 30 days
          lastModified >= thirtyDaysAgo -> {
            logger.info(decodeString(-653378974, -653383125, key) + path.name + decodeString(-653378973, 653367726, key) + path + "")
          }
          // Keep if in outPaths
          outPaths.containsKey(path) -> {
            logger.info(decodeString(-653378948, 653379962, key) + path.name + decodeString(-653378947, 653386741, key) +
                        outPaths[path] + decodeString(-653378946, -653376507, key) + path + "")
          }
          // Otherwise remove
          else -> {
            logger.info(decodeString(-653378945, -653365468, key) + path.name + decodeString(-653378952, 653391907, key) + path + "")
            removeFolder(path)
          }
        }
      }
  }

  /**
   * Deletes installations that belong to versions which are neither attached nor touched since the
   * JVM started. It returns a map from each runtime directory or link found inside kept
   * installations to the name of the installation that claimed it first.
   */
  private fun removeOldInstallations(rootPath: Path, attachedVersions: Set<Version>): Map<Path, String> {
    val key = 55020805150594L.toInt()
    val candidates = installationFolders
      .flatMap { rootPath.resolve(it).let { path -> productNames.flatMap { path.listDirectoryEntriesSafe(it + "") ?: emptyList() } } }
    val outPaths = mutableMapOf<Path, String>()
    candidates.forEach { candidate ->
      fun Path.isJbrLink(): Boolean {
        return name == decodeString(-9248619, 9259272, 124532586006763L.toInt()) && seemsLikeLink
      }

      // The version is the second dash-separated part of the name, so a name like "x-1.2-y" yields
      // "1.2". Names with no dash, or with an unparsable part, are skipped and never deleted.
      val versionString = candidate.name.split('-').getOrNull(1) ?: return@forEach
      val version = Version.parseVersion(versionString) ?: return@forEach
      val attributesIfExists = candidate.basicAttributesIfExists()
      // -1 when attributes are missing, which is never later than the JVM start, so such a folder
      // survives only if its version is attached.
      val timeMs = attributesIfExists?.lastModifiedTime()?.to(TimeUnit.MILLISECONDS) ?: -1L
      logger.info("$version" + decodeString(2020900776, -2020883848, key) + timeMs)
      val versionLiveAtStart = if (attachedVersions.contains(version)) {
        logger.info(decodeString(2020900779, -2020886095, key) + version + decodeString(2020900778, -2020897071, key) + candidate + "")
        true
      }
      else {
        val isJvmNotStarted = timeMs > jvmStartTimeMs
        if (isJvmNotStarted) {
          logger.info(decodeString(2020900773, -2020888220, key) + version + decodeString(2020900772, 2020887371, key))
          true
        }
        else false
      }
      if (versionLiveAtStart) {
        val folderToClear = candidate
        // The walk is given no options, so it does not follow symbolic links; a linked directory
        // is reported through visitFile and not entered.
        Files.walkFileTree(folderToClear, emptySet(), MaxJbrFindDepth, object : FileVisitor<Path> {
          override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
            if (!dir.seemsLikeLink && dir.name.startsWith(JbrNamePrefix)) {
              // computeIfAbsent keeps the first installation that claimed the path. SKIP_SUBTREE
              // stops the walk from descending into a runtime already recorded.
              outPaths.computeIfAbsent(dir) { folderToClear.name }
              return FileVisitResult.SKIP_SUBTREE
            }
            return FileVisitResult.CONTINUE
          }
          override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
            if (file.isJbrLink()) {
              outPaths.computeIfAbsent(file) { folderToClear.name }
              // When returned from visitFile, SKIP_SUBTREE behaves like CONTINUE, so the walk
              // carries on with the sibling entries.
              return FileVisitResult.SKIP_SUBTREE
            }
            return FileVisitResult.CONTINUE
          }
          // Unreadable entries are ignored so that a single access error does not abort the walk
          // of a kept installation.
          override fun visitFileFailed(file: Path, exc: IOException?): FileVisitResult = FileVisitResult.CONTINUE
          override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult = FileVisitResult.CONTINUE
        })
      }
      else {
        logger.info(decodeString(2020900775, -2020883231, key) + version + decodeString(2020900774, 2020871566, key) + candidate + "")
        removeFolder(candidate)
      }
    }

    return outPaths
  }

  /**
   * Lists the system folders of every product and parses the version from each name after its
   * product prefix. A folder whose own tree and matching logs are both older than 14 days is
   * removed together with those logs; every other version is added to the returned set.
   */
  private fun removeOldSystemFolders(path: Path, baseLogsPath: Path?): MutableSet<Version> {
    val key = 73820297102261L.toInt()
    val systemFolder = productNames.flatMap { path.listDirectoryEntriesSafe(it + decodeString(1600760726, -1600773027, key)) ?: emptyList() }
    logger.info(decodeString(1600760727, -1600781358, key) + systemFolder.size + decodeString(1600760724, 1600761921, key))
    val attachedVersions = mutableSetOf<Version>()

    for (subFolder in systemFolder) {
      val productName = productNames.find { subFolder.name.startsWith(it) }
      // Cannot normally happen because the glob is built from the product names, hence it is
      // logged as an error and the folder is left alone.
      if (productName == null) {
        logger.error(decodeString(1600760725, 1600760268, key) + subFolder.name + decodeString(1600760746, 1600750175, key) + productNames.joinToString())
        continue
      }
      val withoutName = subFolder.name.removePrefix(productName)
      val version = Version.parseVersion(withoutName) ?: run {
        logger.info(decodeString(1600760747, -1600754841, key) + subFolder.name + decodeString(1600760744, 1600755005, key) + subFolder)
        continue
      }

      if (systemFolderIsTooOld(subFolder, baseLogsPath)) {
        logger.info(decodeString(1600760745, -1600762822, key) + version + decodeString(1600760750, -1600765338, key) + subFolder + "")
        removeFolder(subFolder)
        // Logs for a system folder live under the base logs path under the same folder name, so
        // both are removed together.
        if (baseLogsPath != null) {
          val logsSubFolder = baseLogsPath.resolve(subFolder.name)
          logger.info(decodeString(1600760751, -1600769892, key) + version + decodeString(1600760748, 1600756325, key) + logsSubFolder + "")
          removeFolder(logsSubFolder)
        }
      }
      else {
        logger.info(decodeString(1600760749, -1600778748, key) + version + decodeString(1600760738, -1600763992, key) + subFolder + "")
        attachedVersions.add(version)
      }
    }
    return attachedVersions
  }

  /**
   * Groups config folders by major version. For the two highest positive majors, the newest config
   * of each is spared. The remaining folders are deleted only if every entry is older than 14 days
   * and the version is not attached. For example, with 233.2, 233.1 and 232.5, the configs 233.2
   * and 232.5 are always kept, while 233.1 goes once it is stale.
   */
  private fun removeOldConfigFolders(configPath: Path, attachedVersions: Set<Version>) {
    val key = 73695036103241L.toInt()
    val configFolder = productNames.flatMap { configPath.listDirectoryEntriesSafe(it + decodeString(-1987218849, 1987234528, key)) ?: emptyList() }

    logger.info(decodeString(-1987218852, 1987224495, key) + configFolder.size + decodeString(-1987218851, 1987229645, key))
    val candidates = mutableListOf<Pair<Path, Version>>()
    for (subFolder in configFolder) {
      val productName = productNames.firstOrNull { subFolder.name.startsWith(it) }
      if (productName == null) {
        logger.error(decodeString(-1987218854, 1987228817, key) + subFolder.name + decodeString(-1987218853, -1987242444, key) + productNames.joinToString())
        continue
      }
      val withoutName = subFolder.name.removePrefix(productName)
      // Unparsable names are skipped silently here, whereas the system step logs them.
      val version = Version.parseVersion(withoutName) ?: continue
      candidates.add(subFolder to version)
    }

    val groupedByMajor = candidates.groupByTo(mutableMapOf()) { (_, version) -> version.major }
    // Majors of zero or below never count among the two protected majors.
    val twoLastMajors = groupedByMajor.keys
      .asSequence()
      .filter { major -> major > 0 }
      .sortedDescending()
      .take(2)
      .toSet()

    logger.info(decodeString(-1987218856, -1987227663, key) + twoLastMajors + decodeString(-1987218855, -1987236172, key))

    for ((major, majorCandidates) in groupedByMajor) {
      val actualCandidates = if (twoLastMajors.contains(major)) {
        // The latest config of each of the two last major versions is excluded from removal
        filterOutLatestConfig(majorCandidates)
      }
      else majorCandidates
      for ((subFolder, version) in actualCandidates) {
        if (!configFolderIsTooOld(subFolder)) {
          logger.info(decodeString(-1987218878, -1987242957, key) + version + decodeString(-1987218877, -1987235147, key) + subFolder + "")
          continue
        }

        if (attachedVersions.contains(version)) {
          logger.info(decodeString(-1987218874, -1987237961, key) + version + decodeString(-1987218873, 1987229401, key) + subFolder + "")
          continue
        }

        logger.info(decodeString(-1987218876, -1987245505, key) + version + decodeString(-1987218875, 1987232683, key) + subFolder + "")
        removeFolder(subFolder)
      }
    }
  }

  /**
   * Missing folders are ignored. Errors are logged rather than thrown, so one locked folder does
   * not stop the others.
   */
  private fun removeFolder(folder: Path) {
    val key = 86876497423593L.toInt()
    if (folder.notExists()) return
    try {
      // Move the folder aside under a fresh temporary name, then delete it there
      val createTempDirectory = FileUtil.createTempDirectory(folder.toFile().parentFile, folder.name, "", false).toPath()
      Files.move(folder, createTempDirectory, StandardCopyOption.REPLACE_EXISTING)
      FileUtil.delete(createTempDirectory)
    }
    catch (e: Exception) {
      logger.error(decodeString(2101019872, 2101022691, key) + folder, e)
    }
  }

  /**
   * Sorts the candidates newest first, logs the newest and returns the rest; an empty input
   * returns an empty list without logging.
   */
  private fun filterOutLatestConfig(candidates: List<Pair<Path, Version>>): List<Pair<Path, Version>> {
    val key = 103345019796223L.toInt()
    val sorted = candidates.sortedByDescending { it.second }
    val first = sorted.firstOrNull()
    if (first != null) {
      logger.info(decodeString(483267316, 483292293, key) + first.second + decodeString(483267319, -483274685, key) +
                  first.second.major + decodeString(483267320, -483270773, key) + first.first + "")
    }
    return sorted.drop(1)
  }

  /**
   * True only when the folder itself and each of its direct children were last modified more than
   * 14 days ago.
   */
  private fun configFolderIsTooOld(folder: Path): Boolean {
    val instant = Instant.now().minus(14, ChronoUnit.DAYS)
    return folder.listDirectoryEntriesAndSelf().all { (_, attrs) ->
      attrs.isTooOld(instant)
    }
  }

  /**
   * Both the system folder and its logs folder must be older than 14 days. A logs folder that is
   * missing yields an empty list, which all() accepts, so only the system folder's age decides.
   */
  private fun systemFolderIsTooOld(folder: Path, baseLogsPath: Path?): Boolean {
    val key = 133976867908561L.toInt()
    val instant = Instant.now().minus(14, ChronoUnit.DAYS)
    val systemFolderAttrs = folder.listDirectoryEntriesAndSelf()
    // The logs are looked up under the base logs path by the same name, or else inside the system
    // folder itself.
    val logsFolder = baseLogsPath?.resolve(folder.name) ?: folder.resolve(decodeString(341902295, 341902962, key))
    val logsFolderAttrs = logsFolder.listDirectoryEntriesAndSelf()

    return systemFolderAttrs.all { (_, attrs) ->
      attrs.isTooOld(instant)
    } && logsFolderAttrs.all { (_, attrs) ->
      attrs.isTooOld(instant)
    }
  }

  /**
   * Acts only when the current logs folder name matches the pattern. It then removes every sibling
   * in the parent whose own entry and direct children are all older than cleanupPeriod days. With
   * a period of 7, a sibling untouched for 8 days goes.
   */
  private fun logsFolderCleanup(logsPath: Path) {
    val key = 117013152093184L.toInt()
    logger.info(decodeString(-1063060475, 1063076111, key) + logsPath)
    if (!Pattern.compile(decodeString(-1063060476, -1063060608, key)).matcher(logsPath.fileName.toString()).matches()) {
      return
    }
    val parent = logsPath.parent
    logger.info(decodeString(-1063060477, -1063062869, key) + parent)
    val instant = Instant.now().minus(cleanupPeriod, ChronoUnit.DAYS)
    // A missing parent throws here, and cleanupCodeWithMeCaches catches it; a parent that cannot
    // be listed ends the step.
    val entries = parent!!.listDirectoryEntriesSafe() ?: return
    for (path in entries) {
      if (path.listDirectoryEntriesAndSelf().all { (_, attrs) -> attrs.isTooOld(instant) }) {
        logger.info(decodeString(-1063060478, -1063074295, key) + cleanupPeriod + decodeString(-1063060479, -1063084282, key) + path + "")
        removeFolder(path)
      }
    }
  }

  /**
   * Strictly earlier, so a time exactly at the expiration still counts as fresh.
   */
  private fun BasicFileAttributes.isTooOld(expiration: Instant): Boolean {
    return lastModifiedTime().toInstant() < expiration
  }

  /**
   * Collects the path itself and its direct children with their attributes. On failure it logs a
   * warning and returns whatever was collected before the error.
   */
  private fun Path.listDirectoryEntriesAndSelf(): List<Pair<Path, BasicFileAttributes>> {
    val key = 137654544472488L.toInt()
    val result = mutableListOf<Pair<Path, BasicFileAttributes>>()
    try {
      // The matcher collects every visited entry together with its attributes
      Files.find(this, 1, { path, attrs ->
        result.add(path to attrs)
        true
      }).use { stream -> stream.count() }
    }
    catch (e: Exception) {
      logger.warn(decodeString(-842649176, 842630769, key) + this + "", e)
    }
    return result
  }

  /**
   * Returns null when the path does not exist or cannot be listed, which callers turn into an
   * empty list with ?: emptyList().
   */
  private fun Path.listDirectoryEntriesSafe(glob: String = ""): List<Path>? {
    val key = 67245264825748L.toInt()
    if (!Files.exists(this)) return null
    try {
      return this.listDirectoryEntries(glob)
    }
    catch (e: Exception) {
      logger.warn(decodeString(1038140907, 1038138350, key) + this + "", e)
    }
    return null
  }

  // Checks through the file attributes whether the path is a symbolic link
  private val Path.seemsLikeLink: Boolean
    get() = FileSystemUtil.getAttributes(toFile())?.isSymLink ?: false

  // Unpacks the encoded string table; each entry after the first is prefixed by its length
  private fun loadStringTable(): Array<String?> {
    // Holds 78 entries, the same size as decodedStrings, filled in table order.
    val table = arrayOfNulls<String>(78)
    var count = 0
    var blob = ""
    var blobLength = blob.length
    var segmentLength = 20
    var offset = -1
    var salt = 27
    var lastBlob = false
    // Each pass decodes one segment, then either reads the next segment's length from the
    // character right after it or moves on to the second blob, which has its own salt and starting
    // length. The loop ends after the second blob is used up.
    while (true) {
      offset++
      val chars = blob.substring(offset, offset + segmentLength).toCharArray()
      var position = 0
      do {
        // Each character is XORed with the blob's salt combined with a salt chosen by its position
        // modulo 7.
        chars[position] = (chars[position].code xor (salt xor stringSalts[position % 7])).toChar()
        position++
      }
      while (position < chars.size)
      // Interned so that equal entries share one string instance.
      table[count++] = String(chars).intern()
      offset += segmentLength
      if (offset < blobLength) {
        segmentLength = blob[offset].code
        continue
      }
      if (lastBlob) break
      blob = ""
      blobLength = blob.length
      segmentLength = 16
      offset = -1
      salt = 87
      lastBlob = true
    }
    return table
  }

  // Decodes one entry of the string table on first use and caches it
  private fun decodeString(index: Int, mask: Int, key: Int): String {
    // The slot is derived from the caller's index and key and kept to 16 bits; callers must pass
    // pairs that map into the table's range, or the array access throws.
    val slot = (index xor key xor 0xffffa83f.toInt()) and 0xffff
    if (decodedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The starting shift is chosen by the low byte of the entry's first character.
      val shift = stringShifts[chars[0].code and 0xff]
      val mixed = mask xor key
      // Two running keys are kept, one for even positions and one for odd positions, both derived
      // from the mask and key minus the shift and wrapped into 0..255.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // After each character, its key is rotated right by 3 within 8 bits and mixed with the
          // decoded character, so every output depends on the characters decoded before it.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Cached so that later calls for the same slot return at once without decoding again.
      decodedStrings[slot] = String(chars).intern()
    }
    return decodedStrings[slot]!!
  }
}
