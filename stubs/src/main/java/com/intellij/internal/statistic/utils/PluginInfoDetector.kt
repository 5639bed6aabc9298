// Stand-in for the IDE host: finds the plug-in a class comes from for usage statistics (Kotlin shape: a top-level function).
@file:JvmName("PluginInfoDetectorKt")
package com.intellij.internal.statistic.utils

fun getPluginInfo(aClass: Class<*>): PluginInfo = PluginInfo(aClass.packageName)
