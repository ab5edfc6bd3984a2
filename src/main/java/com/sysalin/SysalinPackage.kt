/*
 * Exposes DozeModeModule and PLEnvModule to JavaScript, both built from the same React context,
 * and adds no native views.
 */
package com.sysalin

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class SysalinPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(DozeModeModule(reactContext), PLEnvModule(reactContext))

  /**
   * Empty because this package registers no custom UI components.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}
