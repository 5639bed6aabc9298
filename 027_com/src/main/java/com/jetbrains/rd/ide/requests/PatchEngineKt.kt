/*
 * Runs ChangeScope edits inside an accumulating PatchEngine session that is closed through use.
 * sendAccumulated opens the session with sendScheduledMessage true and returns the block's value.
 * recordChanges passes false and returns the patch built and cleared from the session.
 */
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.ide.model.ChangeReason
import com.jetbrains.rd.ide.model.RdPatch
import org.jetbrains.annotations.ApiStatus

inline fun <T> PatchEngine.sendAccumulated(description: String,
                                           changeReason: ChangeReason = ChangeReason.UNKNOWN,
                                           changeProducer: Class<*>? = null,
                                           block: ChangeScope.() -> T): T =
  openAccumulatingSession(sendScheduledMessage = true, description, changeReason, changeProducer)
    .use { block(it.session.changeScope) }

@ApiStatus.Internal
inline fun PatchEngine.recordChanges(description: String, crossinline block: ChangeScope.() -> Unit): RdPatch {
  softAssertThereIsNoActivePatch("recordChanges must no be called under another patch, because it leads to recording and  sending the same patch multiple times")

  // This is captured before the session opens, so the finally block force-closes leftover sessions
  // only when no patch was active on entry.
  val alreadyOpened = hasActivePatch
  try {
    return openAccumulatingSession(sendScheduledMessage = false, description)
      .use {
        // An exception from the block is logged rather than rethrown, so the patch collected up to
        // that point is still built.
        runCatching { it.session.changeScope.block() }.getOrLogException(fileLogger())
        it.session.buildPatchAndClear()
      }
  }
  finally {
    if (!alreadyOpened && hasActivePatch) {
      logger<PatchEngine>().error("There are unclosed accumulating sessions after recordChanges. Close them forcibly")
      while (hasActivePatch) {
        closeCurrentSession("Wrong dispose ordering: $description")
      }
    }
  }
}
