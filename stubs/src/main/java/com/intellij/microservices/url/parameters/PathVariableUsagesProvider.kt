// Stand-in for the IDE host (the Microservices plug-in): finds where a framework uses a URL's path variables.
package com.intellij.microservices.url.parameters

interface PathVariableUsagesProvider
