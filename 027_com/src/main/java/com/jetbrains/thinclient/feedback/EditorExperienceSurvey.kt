/*
 * Defines the editor experience survey as an external feedback survey whose settings come from
 * `EditorExperienceSurveyConfig`.
 */
package com.jetbrains.thinclient.feedback

import com.intellij.platform.feedback.ExternalFeedbackSurveyType
import com.intellij.platform.feedback.FeedbackSurvey
import com.intellij.platform.feedback.FeedbackSurveyType

internal class EditorExperienceSurvey : FeedbackSurvey() {

  override fun getFeedbackSurveyType(): FeedbackSurveyType<*> = ExternalFeedbackSurveyType(EditorExperienceSurveyConfig())
}
