/*
 * Runs a Python helper script with the SDK's interpreter to read a profiler snapshot, decodes the
 * script's binary output into statistics, and reports failures through error dialogs queued on the
 * UI thread. parsePStats requires an SDK and then delegates to loadPstatFromFile, which returns
 * null whenever it cannot produce data.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.Messages
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.PythonHelpersLocator

fun parsePStats(sdk: Sdk?, file: String): ProfileStats? {
    if (sdk != null) {
        val profileStatData = loadPstatFromFile(sdk.homePath, file) ?: return null
        return profileStatData
    } else {
        UIUtil.invokeLaterIfNeeded { Messages.showErrorDialog("Python SDK not found", "Error Opening Snapshot") }
        return null
    }
}

fun loadPstatFromFile(sdkPath: String?, filePath: String?): ProfileStatData? {
    if (sdkPath == null || filePath == null) {
        return null
    }
    val loadScriptPath = PythonHelpersLocator.getHelperFile("profiler/load_pstat.py").canonicalPath
    // The SDK home path is run as the program, with the helper script and snapshot path as
    // arguments.
    val processHandler = BinaryProcessHandler(GeneralCommandLine(sdkPath, loadScriptPath, filePath))
    val po = processHandler.runProcess()
    if (po.exitCode == 0) {
        try {
            val bs = po.binaryOutput.toByteArray()
            val response = readResponseFromArray(bs)
            val ystats = response.ystats
            return ProfileStatData(ystats)
        } catch (e: Exception) {
            LOG.error("Error parsing profiler output:\n" + po.binaryOutput.toString("UTF-8") + "\n\n", e)
            UIUtil.invokeLaterIfNeeded { Messages.showErrorDialog("Unexpected error occurred reading performance snapshot. See logs for details",
                    "Error Opening Snapshot") }
        }
    } else {
        UIUtil.invokeLaterIfNeeded {
            val error = po.processOutput.stderr
            // This stderr text means the helper could not unmarshal the file, so it gets a format
            // dialog rather than an error log.
            if (error.contains("ValueError: bad marshal data (unknown type code)")) {
                Messages.showErrorDialog(
                        "Not a snapshot file or snapshot has been probably captured using different version of Python",
                        "Incorrect Snapshot Format")
            } else {
                LOG.error(error)
                Messages.showErrorDialog("Exit code: " + po.exitCode, "Error Opening Snapshot")
            }
        }
    }
    // Reached after a caught parse error or a non-zero exit.
    return null
}
