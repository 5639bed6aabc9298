// Stand-in for the IDE host: the notebook visualization module's progress state of a cell's run, shown under the cell.
package org.jetbrains.plugins.notebooks.visualization.r.inlays.components

import java.time.ZonedDateTime

enum class ProgressStatus { RUNNING, STOPPED_OK, STOPPED_ERROR }

data class StatusDateTimeStamp(val statusStartDateTime: ZonedDateTime?, val statusEndDateTime: ZonedDateTime?)

data class InlayProgressStatus(
  val progress: ProgressStatus,
  val statusText: String = "",
  val statusDateTimeStamp: StatusDateTimeStamp? = null,
)
