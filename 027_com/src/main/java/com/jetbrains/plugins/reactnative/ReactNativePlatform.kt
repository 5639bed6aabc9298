package com.jetbrains.plugins.reactnative

import java.util.function.Supplier

/**
 * The target a run builds and launches the app on: the react-native CLI command for it and the options that
 * command takes (offered as completions of the run arguments). The readable name labels the platform's radio button
 * and names the run configuration made for it.
 */
enum class ReactNativePlatform(val readableName: String, val commandLineArgument: String, val possibleArguments: List<String>) : Supplier<String> {
  ANDROID("Android", "run-android", listOf("--mode", "--appId", "--appIdSuffix", "--deviceId", "--port", "--no-packager", "--list-devices", "--active-arch-only")),
  IOS("iOS", "run-ios", listOf("--simulator", "--udid", "--device", "--scheme", "--mode", "--port", "--no-packager", "--list-devices"));

  override fun get(): String = readableName
}
