/*
 * Boots the real MainApplication under Robolectric and drives its native modules the way the
 * bridge would. The context turns every JS-module call into a proxy call that appends its
 * arguments to events, so each assertion reads a flat list such as an event name followed by its
 * value. Power state is changed through the PowerManager shadow.
 */
package com.sysalin

import android.os.PowerManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val power = shadowOf(app.getSystemService(PowerManager::class.java))
  private val events = mutableListOf<Any?>()

  // Stands in for the JS side.
  private val context = object : ReactApplicationContext(app) {
    override fun <T : JavaScriptModule> getJSModule(type: Class<T>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, a -> events.addAll(a) })
  }

  // As the bridge does: it asks a TurboReactPackage for modules by name instead.
  @Suppress("UNCHECKED_CAST")
  private val modules by lazy {
    // getPackages is protected on ReactNativeHost, so it is reached by reflection, and the call
    // still runs the host's override.
    val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
    getPackages.isAccessible = true
    (getPackages.invoke(app.reactNativeHost) as List<ReactPackage>)
        .filterNot { it is TurboReactPackage }.flatMap { it.createNativeModules(context) }.associateBy { it.name }
  }
  private val doze by lazy { modules["DozeModeModule"] as DozeModeModule }

  @Test
  fun startsWithBothModules() = assertEquals(setOf("DozeModeModule", "PLEnv"), modules.keys)

  @Test
  fun getEnvResolvesProduction() {
    (modules["PLEnv"] as PLEnvModule).getEnv(PromiseImpl({ events.addAll(it) }, { events.addAll(it) }))
    assertEquals(listOf("PRODUCTION"), events)
  }

  @Test
  fun dozeModeIsIdleOrNotInteractive() {
    // From the shadow's default state this query is expected to emit false, and each later step
    // flips one condition on its own and expects true.
    doze.isDeviceInDozeMode()
    power.setIsDeviceLightIdleMode(true)
    doze.isDeviceInDozeMode()
    power.setIsDeviceLightIdleMode(false)
    power.setIsInteractive(false)
    doze.isDeviceInDozeMode()
    power.setIsInteractive(true)
    power.setIsDeviceIdleMode(true)
    doze.isDeviceInDozeMode()
    assertEquals(listOf("DozeMode", false, "DozeMode", true, "DozeMode", true, "DozeMode", true), events)
  }

  @Test
  fun idleBroadcastEmitsDozeMode() {
    // Touching doze builds the modules now, so whatever DozeModeModule sets up when it is
    // constructed exists before the idle change.
    doze
    power.setIsDeviceIdleMode(true)
    // Runs queued main-looper work so the idle-mode broadcast is delivered before the assertion.
    idleMainLooper()
    assertEquals(listOf("DozeMode", true), events)
  }

  @Test
  fun teardownStopsListening() {
    // doze is created here and invalidated at once, so the later idle change must add nothing to
    // events.
    doze.invalidate()
    power.setIsDeviceIdleMode(true)
    idleMainLooper()
    assertEquals(listOf<Any?>(), events)
  }
}
