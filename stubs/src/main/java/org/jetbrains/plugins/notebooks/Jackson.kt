// Stand-in for the IDE host: the notebooks platform's shared Jackson mapper (Kotlin classes bound through their constructors).
package org.jetbrains.plugins.notebooks

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

val jackson: ObjectMapper = jacksonObjectMapper()
