// Stand-in for the FUS reporting library: the API its default dispatcher, queue and scheduler are written against
package com.jetbrains.fus.reporting

import com.jetbrains.fus.reporting.model.config.v4.ConfigurationReleaseFilter
import java.nio.file.Path
import kotlin.reflect.KClass

interface Logger {
  fun info(message: String)
  fun debug(message: String)
  fun warn(message: String)
  fun error(message: String)
}

interface FusLoggerFactory {
  fun getLogger(name: String): Logger
}

class Topic<T>(val name: String, val type: KClass<*>)

interface MessageBus {
  fun <T> publish(topic: Topic<T>, value: T)
}

interface FusClientConfig {
  fun isRecordEnabled(): Boolean
  fun isSendEnabled(): Boolean
}

interface RemoteConfig {
  fun getSendUrl(): String
  fun isUnreachable(): Boolean
  fun provideReleaseFilters(type: String): List<ConfigurationReleaseFilter>
}

interface FusJsonSerializer {
  fun toJson(value: Any?, pretty: Boolean): String
  fun <T : Any> fromJson(json: String, type: KClass<T>): T
}

class FusHttpResponse(val statusCode: Int, val body: String?)

interface FusHttpClient {
  suspend fun post(url: String, body: String): FusHttpResponse
}

interface ReportAnonymizer<E> {
  fun anonymizeEvent(event: E): E
}

interface ReportValidator<E> {
  fun validateEvent(event: E): E?
}

/** The folder the reporting library keeps its log files in. */
interface FileStorage {
  val directory: Path
}

interface FusReportDispatcher<E : Any, R> {
  suspend fun send(): Boolean
  suspend fun scheduleSend()
  suspend fun close()
}
