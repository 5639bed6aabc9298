package com.jetbrains.rd.ui.util

import java.awt.Color

/**
 * The kind of status a status label shows, with its colours; a Normal status keeps the label hidden.
 */
enum class StatusLabelKind(val background: Color, val foreground: Color) {
    Normal(StatusLabelColors.NormalBackground, StatusLabelColors.NormalForeground),
    Warning(StatusLabelColors.WarningBackground, StatusLabelColors.WarningForeground),
    Danger(StatusLabelColors.DangerBackground, StatusLabelColors.DangerForeground),
}

/**
 * The numbers (with their dots, as in versions and addresses) that a status label sets in the editor font.
 */
internal val NUM_REGEX = Regex("\\d+(\\.\\d+)*")
