/*
 * Tells JavaScript whether the device counts as dozing, both when asked and whenever the system
 * broadcasts an idle-mode change. Construction builds and registers the receiver, and destroying
 * the catalyst instance unregisters it. Each request or broadcast reads PowerManager state afresh
 * and sends the answer as a "DozeMode" device event instead of returning it.
 */
package com.sysalin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.util.Log

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class DozeModeModule(private val reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {

  /**
   * This is null if the service lookup fails or returns another type, and checkDozeMode then
   * reports false.
   */
  private val powerManager: PowerManager? =
          reactContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
  private val dozeModeReceiver: BroadcastReceiver

  /**
   * The receiver must be assigned before registration, because registerDozeModeReceiver passes
   * this field to the context.
   */
  init {
    dozeModeReceiver = createDozeModeReceiver()
    registerDozeModeReceiver()
  }

  override fun getName(): String {
    return "DozeModeModule"
  }

  @ReactMethod
  fun isDeviceInDozeMode() {
    val isInDozeMode = checkDozeMode()
    sendDozeModeEvent(isInDozeMode)
  }

  // A non-interactive screen is also reported as doze mode
  private fun checkDozeMode(): Boolean {
    Log.i("PLANITY", "checking doze mode")
    if (powerManager == null) {
      return false
    }

    // Light idle is only read on API 33 and up. For example, screen off without idle mode still
    // gives true on any version.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      powerManager.isDeviceIdleMode || powerManager.isDeviceLightIdleMode || !powerManager.isInteractive
    } else {
      powerManager.isDeviceIdleMode || !powerManager.isInteractive
    }
  }

  private fun createDozeModeReceiver(): BroadcastReceiver {
    return object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        val isInDozeMode = checkDozeMode()
        sendDozeModeEvent(isInDozeMode)
      }
    }
  }

  private fun registerDozeModeReceiver() {
    val filter =
            IntentFilter().apply {
              addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
              // A light-idle change triggers the same re-check as a deep-idle change.
              addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED")
            }
    reactContext.registerReceiver(dozeModeReceiver, filter)
  }

  private fun sendDozeModeEvent(isInDozeMode: Boolean) {
    reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("DozeMode", isInDozeMode)
  }

  override fun onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy()
    // Pairs with the registration done in init, so the receiver does not outlive the module.
    reactContext.unregisterReceiver(dozeModeReceiver)
  }
}
