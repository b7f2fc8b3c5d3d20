/*
 * Holds an enabled flag and, only when built with the two-argument constructor, the new
 * Configuration; otherwise configuration stays null.
 */
package app.config

import android.content.res.Configuration

class ConfigChangeNotice {

  val enabled: Boolean

  var configuration: Configuration? = null

  constructor(enabled: Boolean, newConfig: Configuration) : this(enabled) {
    configuration = newConfig
  }

  constructor(enabled: Boolean) {
    this.enabled = enabled
  }
}
