/*
 * Reports one usage-statistics event that describes how long the first build of the Django
 * structure took and how many items it found. Callers pass durations in nanoseconds and raw counts
 * to onFirstBuiltFinished. It converts each duration to milliseconds and attaches every value to a
 * field registered on the event.
 */
package com.jetbrains.django.structure.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import java.util.concurrent.TimeUnit

object DjangoStructurePerformanceCollector : CounterUsagesCollector() {

  /**
   * The second argument is the group's version number, which is sent with every event in this
   * group.
   */
  private val GROUP = EventLogGroup("django.structure.performance", 2)

  override fun getGroup(): EventLogGroup = GROUP

  private val TOTAL_BUILD_DURATION_MS_FIELD = EventFields.Long("total_build_duration_ms")
  private val APPS_COLLECTION_DURATION_MS_FIELD = EventFields.Long("apps_collection_duration_ms")
  private val MODELS_COLLECTION_DURATION_MS_FIELD = EventFields.Long("models_collection_duration_ms")
  private val ADMINS_COLLECTION_DURATION_MS_FIELD = EventFields.Long("admins_collection_duration_ms")
  private val VIEWS_COLLECTION_DURATION_MS_FIELD = EventFields.Long("views_collection_duration_ms")

  /**
   * Counts go through RoundedInt fields, which the platform rounds before recording, so exact
   * totals are not logged.
   */
  private val APPS_COUNT_FIELD = EventFields.RoundedInt("apps_count")
  private val MODELS_COUNT_FIELD = EventFields.RoundedInt("models_count")
  private val ADMINS_COUNT_FIELD = EventFields.RoundedInt("admins_count")
  private val VIEWS_COUNT_FIELD = EventFields.RoundedInt("views_count")

  /**
   * A vararg event accepts any subset of its registered fields, in any order; the call below
   * always supplies all nine.
   */
  private val FIRST_BUILD_FINISHED_EVENT = GROUP.registerVarargEvent(
    "first.build.finished",
    TOTAL_BUILD_DURATION_MS_FIELD,
    APPS_COLLECTION_DURATION_MS_FIELD,
    MODELS_COLLECTION_DURATION_MS_FIELD,
    ADMINS_COLLECTION_DURATION_MS_FIELD,
    VIEWS_COLLECTION_DURATION_MS_FIELD,
    APPS_COUNT_FIELD,
    MODELS_COUNT_FIELD,
    ADMINS_COUNT_FIELD,
    VIEWS_COUNT_FIELD
  )

  /**
   * The durations are expected in nanoseconds, such as the result of subtracting two
   * System.nanoTime readings; negative values are passed through unchanged.
   */
  fun onFirstBuiltFinished(project: Project,
                           totalBuildDurationNano: Long,
                           appsCollectionDurationNano: Long,
                           modelCollectionDurationNano: Long,
                           adminCollectionDurationNano: Long,
                           viewCollectionDurationNano: Long,
                           appsCount: Int,
                           modelsCount: Int,
                           adminsCount: Int,
                           viewsCount: Int) {
    // TimeUnit.toMillis truncates rather than rounds, so 1,999,999 ns is logged as 1 ms and
    // anything below 1,000,000 ns as 0. Each count is passed as received.
    FIRST_BUILD_FINISHED_EVENT.log(project,
                                   TOTAL_BUILD_DURATION_MS_FIELD.with(TimeUnit.NANOSECONDS.toMillis(totalBuildDurationNano)),
                                   APPS_COLLECTION_DURATION_MS_FIELD.with(TimeUnit.NANOSECONDS.toMillis(appsCollectionDurationNano)),
                                   MODELS_COLLECTION_DURATION_MS_FIELD.with(TimeUnit.NANOSECONDS.toMillis(modelCollectionDurationNano)),
                                   ADMINS_COLLECTION_DURATION_MS_FIELD.with(TimeUnit.NANOSECONDS.toMillis(adminCollectionDurationNano)),
                                   VIEWS_COLLECTION_DURATION_MS_FIELD.with(TimeUnit.NANOSECONDS.toMillis(viewCollectionDurationNano)),
                                   APPS_COUNT_FIELD.with(appsCount),
                                   MODELS_COUNT_FIELD.with(modelsCount),
                                   ADMINS_COUNT_FIELD.with(adminsCount),
                                   VIEWS_COUNT_FIELD.with(viewsCount))
  }
}
