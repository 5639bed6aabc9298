/*
 * Lists where a Python package comes from: conda or pip.
 */
package com.jetbrains.intellij.datalore.models

enum class PackageSource {
  CONDA,
  PIP
}
