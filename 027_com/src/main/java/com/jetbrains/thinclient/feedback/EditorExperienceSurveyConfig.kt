package com.jetbrains.thinclient.feedback

import com.intellij.platform.feedback.ExternalFeedbackSurveyConfig

/**
 * The settings of the external editor-experience survey.
 */
internal class EditorExperienceSurveyConfig : ExternalFeedbackSurveyConfig
