/*
 * Lists the IDE products known to Gateway, each with a product code, display name, icon,
 * product-selector visibility flag and platform prefix. The companion object finds an entry either
 * by product code or by matching the running platform's prefix.
 */
package com.jetbrains.gateway.ssh

import com.intellij.util.PlatformUtils
import com.jetbrains.gateway.internal.GatewayCoreRegistry
import icons.GatewayCoreIcons
import javax.swing.Icon

/**
 * Currently supported IntelliJ IDEs
 *
 * @property productCode product code of the IDE
 * @property ideName user-readable IDE name
 * @property icon an icon of the IDE
 * @property showInGateway true if should be shown in product selector
 */
enum class IntelliJPlatformProduct(
  val productCode: String,
  val ideName: String,
  val icon: Icon,
  val showInGateway: Boolean,
  val platformPrefix: String
) {

  IDEA("IU", "IntelliJ IDEA", GatewayCoreIcons.Icons.Products.Idea, true, "idea"),

  IDEA_IC("IC", "IntelliJ IDEA Community Edition", GatewayCoreIcons.Icons.Products.Idea, false, "Idea"),
  IDEA_IE("IE", "IntelliJ IDEA Educational Edition", GatewayCoreIcons.Icons.Products.Idea, false, "IdeaEdu"),

  RUBYMINE("RM", "RubyMine", GatewayCoreIcons.Icons.Products.Rubymine, true, "Ruby"),

  PYCHARM("PY", "PyCharm", GatewayCoreIcons.Icons.Products.Pycharm, true, "Python"),

  PHPSTORM("PS", "PhpStorm", GatewayCoreIcons.Icons.Products.Phpstorm, true, "PhpStorm"),

  WEBSTORM("WS", "WebStorm", GatewayCoreIcons.Icons.Products.Webstorm, true, "WebStorm" ),

  CLION("CL", "CLion", GatewayCoreIcons.Icons.Products.Clion, true, "CLion"),

  RIDER("RD", "Rider", GatewayCoreIcons.Icons.Products.Rider, true, "Rider"),

  GOIDE("GO", "GoLand", GatewayCoreIcons.Icons.Products.Goland, true, "GoLand"),

  /**
   * FLEET's visibility is read from GatewayCoreRegistry only once, when the enum is initialized,
   * so a later registry change does not affect it.
   */
  FLEET(
    "FLL",
    "Fleet",
    GatewayCoreIcons.Icons.Products.Fleet,
    GatewayCoreRegistry.isDeployFleetEnabled(),
    "FleetBackend"
  ),

  RUSTROVER("RR", "RustRover", GatewayCoreIcons.Icons.Products.RustroverEAP, true, "RustRover");

  companion object {
    /**
     * Returns null when no entry matches, and also when more than one does, since singleOrNull
     * rejects duplicates; "IU" gives IDEA, while "XX" gives null.
     */
    fun fromProductCode(productCode: String): IntelliJPlatformProduct? {
      return values().singleOrNull { it.productCode == productCode }
    }


    /**
     * Matches exactly two uppercase letters, so "IU" matches but the three-letter "FLL" does not.
     */
    const val productCodePattern = "[A-Z]{2}"

    /**
     * Returns the first entry in declaration order whose prefix equals the current platform
     * prefix, or null if none does. The comparison is case-sensitive, so "idea" selects IDEA but
     * not IDEA_IC, whose prefix is "Idea".
     */
    fun getProduct(): IntelliJPlatformProduct? {
      for (value in values()) {
        if (value.platformPrefix == PlatformUtils.getPlatformPrefix()) {
          return value
        }
      }
      return null
    }
  }
}
