/*
 * Holds the login check that both authorized base classes use to decide whether to enable
 * themselves.
 */
@file:JvmName("AuthorizedActionKt")

package com.jetbrains.intellij.datalore.actions

import com.jetbrains.intellij.datalore.services.AuthService

internal fun isAuthorized(authService: AuthService): Boolean =
        authService.isLoggedIn
