package com.jetbrains.python.endpoints

import com.intellij.microservices.url.parameters.PathVariableUsagesProvider

/** Where the path variables of a Python framework's URL pattern are used. */
class PyPathVariablesUsagesProvider : PathVariableUsagesProvider
