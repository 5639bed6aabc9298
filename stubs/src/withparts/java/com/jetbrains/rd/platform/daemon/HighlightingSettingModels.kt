// Stand-in for the IDE host: a file's highlighting level as a shared markup's model carries it, and back.
package com.jetbrains.rd.platform.daemon

import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.jetbrains.rd.ide.model.HighlightingSettingModel
import com.jetbrains.rd.ide.model.HighlightingSettingState

fun FileHighlightingSetting.toModel(): HighlightingSettingModel = HighlightingSettingModel(HighlightingSettingState.entries[ordinal])

fun HighlightingSettingModel.fromModel(): FileHighlightingSetting = FileHighlightingSetting.entries[state.ordinal]
