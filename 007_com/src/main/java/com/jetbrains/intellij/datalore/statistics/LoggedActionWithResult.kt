package com.jetbrains.intellij.datalore.statistics

/**
 * The publishing actions whose outcome (success, cancel, error) is counted.
 */
enum class LoggedActionWithResult {
  SIGN_IN,
  UPLOAD,
  UPDATE
}
