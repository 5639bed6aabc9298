/*
 * Holds one Boolean-typed user-data key, created once when the file loads.
 */
package com.jetbrains.thinclient.unattendedHost.closeNotification

import com.intellij.openapi.util.Key

val ShouldHideExitDialogKey: Key<Boolean> = Key.create<Boolean>("")
