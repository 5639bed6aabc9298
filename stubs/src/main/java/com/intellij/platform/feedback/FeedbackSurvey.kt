// Stand-in for the IDE host: feedback surveys shown as notifications (none is shown here).
package com.intellij.platform.feedback

import com.intellij.openapi.project.Project

abstract class FeedbackSurvey {
  protected abstract fun getFeedbackSurveyType(): FeedbackSurveyType<*>

  fun showNotification(project: Project, force: Boolean = false) {
  }
}

abstract class FeedbackSurveyType<T : FeedbackSurveyConfig>(protected val config: T)

interface FeedbackSurveyConfig

interface ExternalFeedbackSurveyConfig : FeedbackSurveyConfig

class ExternalFeedbackSurveyType<T : ExternalFeedbackSurveyConfig>(config: T) : FeedbackSurveyType<T>(config)
