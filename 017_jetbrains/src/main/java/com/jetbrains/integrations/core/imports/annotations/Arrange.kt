/*
 * Declares a member-less marker annotation for local variables, type parameters and type uses,
 * kept in class files but hidden from reflection, and documented.
 */
package com.jetbrains.integrations.core.imports.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class Arrange
