package com.jetbrains.integrations.testrail

import com.jetbrains.base64Decode
import com.jetbrains.base64Encode
import com.jetbrains.connections.ConnectionSettings
import java.net.MalformedURLException
import java.net.URL
import kotlinx.serialization.Transient

/**
 * Settings for a TestRail connection.
 *
 * @param url TestRail API URL.
 * @param user Username.
 * @param encodedPassword Password encoded in base64.
 */
class TestRailConnectionSettings private constructor(
    override val url: String,
    val user: String,
    private val encodedPassword: String
) : ConnectionSettings {

  /**
   * Password stored in the settings.
   */
  val password: String
    get() = encodedPassword.base64Decode()

  /**
   * Settings for a TestRail connection.
   *
   * @param url TestRail API URL.
   * @param user Username.
   * @param password Password.
   */
  constructor(url: String, user: String, vararg password: Char) : this(url, user, String(password).base64Encode())

  @Transient
  @field:kotlin.jvm.Transient
  override val serviceId: String = TESTRAIL_SERVICE_ID

  override fun toString() = try {
    URL(url).host.ifEmpty { url }
  } catch (mfe: MalformedURLException) {
    url
  }
}
