// Stand-in for the IDE host: whether the IDE runs under the remote-development lambda tests (never here)
package com.intellij.remoteDev.tests

import com.intellij.openapi.application.Application

val Application.isLambdaTestMode: Boolean
  get() = false
