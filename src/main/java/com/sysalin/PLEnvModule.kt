/*
 * Gives JavaScript a "PLEnv" module whose getEnv promise always resolves to the fixed string
 * "PRODUCTION", without reading any build or runtime setting.
 */
package com.sysalin

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class PLEnvModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "PLEnv"

  @ReactMethod
  fun getEnv(promise: Promise) {
    promise.resolve("PRODUCTION")
  }
}
