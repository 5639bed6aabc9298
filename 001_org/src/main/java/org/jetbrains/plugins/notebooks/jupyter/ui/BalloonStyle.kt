package org.jetbrains.plugins.notebooks.jupyter.ui

/** The look of a balloon shown by showBalloon: the validator's error or warning colours. */
enum class BalloonStyle {
  ERROR,
  WARNING
}
