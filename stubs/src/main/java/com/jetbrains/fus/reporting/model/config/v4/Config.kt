// Stand-in for the FUS reporting library: the remote configuration's release filters and bucket ranges
package com.jetbrains.fus.reporting.model.config.v4

class ConfigurationBucketRange(val from: Int, val to: Int)

class ConfigurationReleaseFilter(val releaseType: String, private val bucketRange: ConfigurationBucketRange?) {
  fun provideBucketRange(): ConfigurationBucketRange? = bucketRange
}
