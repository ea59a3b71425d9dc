/*
 * Drives the game client's player activity and helper classes under Robolectric. Framework state
 * is set through shadows: package features, signing info, file system stats and sticky broadcasts.
 * Results are read from return values, callbacks and started services. Asynchronous callbacks are
 * awaited with idleUntil before their values are checked.
 */
package gg

import android.content.Intent
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.BatteryManager
import android.os.PowerManager
import gg.fenvelin.ggclient.AdvertisingId
import gg.fenvelin.ggclient.AppSetId
import gg.fenvelin.ggclient.ClientSignature
import gg.fenvelin.ggclient.DeviceMonitor.DeviceMonitorCallback
import gg.fenvelin.ggclient.DeviceMonitor.DeviceMonitorProvider
import gg.fenvelin.ggclient.DiskTools.DiskUtility
import gg.fenvelin.ggclient.GGClientPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import testing.SdkFixture.Companion.idleUntil

/**
 * The game client plug-in as the game's scripts use it.
 */
@RunWith(RobolectricTestRunner::class)
class GameClientTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each launch passes its argument string in the "unity" extra, which the assertions read back.
     */
    private fun launch(): GGClientPlayerActivity =
        Robolectric.buildActivity(GGClientPlayerActivity::class.java, Intent().putExtra("unity", "-screen-fullscreen 1")).setup().get()

    @Test
    fun thePlayerGetsTheGraphicsApiAndNotificationTapsAreForwarded() {
        // With no Vulkan hardware feature declared, the activity appends -force-gles to the
        // "unity" argument string.
        assertEquals("-screen-fullscreen 1 -force-gles", launch().intent.getStringExtra("unity"))
        // Once a Vulkan hardware feature is declared, the next launch leaves the string as passed.
        shadowOf(app.packageManager).addSystemAvailableFeature(
            FeatureInfo().apply { name = PackageManager.FEATURE_VULKAN_HARDWARE_VERSION; version = 0x401000 }
        )
        val player = Robolectric.buildActivity(GGClientPlayerActivity::class.java, Intent().putExtra("unity", "-screen-fullscreen 1")).setup()
        assertEquals("-screen-fullscreen 1", player.get().intent.getStringExtra("unity"))

        // A new intent without a message id starts no service.
        player.newIntent(Intent().putExtra("title", "no message id"))
        assertNull(shadowOf(app).nextStartedService)
        // With google.message_id, the tap goes to the messaging forwarding service as a RECEIVE
        // action with its extras, and it becomes the activity's current intent.
        val tap = Intent().putExtra("google.message_id", "m-1").putExtra("title", "A new event")
        player.newIntent(tap)
        val forwarded = shadowOf(app).nextStartedService
        assertEquals("com.google.firebase.messaging.MessageForwardingService", forwarded.component!!.className)
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.action)
        assertEquals("A new event", forwarded.getStringExtra("title"))
        assertEquals(tap, player.get().intent)
        // A plain message_id key is forwarded the same way.
        player.newIntent(Intent().putExtra("message_id", "m-2"))
        assertEquals("com.google.android.c2dm.intent.RECEIVE", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun idsSignatureAndDiskAnswerTheirCallers() {
        val player = launch()
        var advertising: Pair<String?, Boolean>? = null
        // This runs on its own thread and is joined, so the callback has fired before the check;
        // here it reports a null id and limited false.
        Thread { AdvertisingId { id, limited -> advertising = id to limited }.getId(player) }.apply { start(); join() }
        assertEquals(null to false, advertising)

        var appSetId: String? = null
        // The app set id arrives asynchronously; idleUntil waits for the callback.
        AppSetId { appSetId = it }.getAppSetId(player)
        idleUntil { appSetId != null }
        assertTrue(appSetId!!.isNotEmpty())

        // The SigningInfo is built by reflection, given two signatures through its shadow, and
        // then set on the app's own package info.
        val signingInfo = ReflectionHelpers.callConstructor(SigningInfo::class.java)
        Shadow.extract<ShadowSigningInfo>(signingInfo).setSignatures(arrayOf(Signature("616263"), Signature("313237")))
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = signingInfo
        // One 40-character hex string comes back per signature, in the order the signatures were
        // set.
        assertEquals(listOf("a9993e364706816aba3e25717850c26c9cd0d89d", "0090c1b8fad9561a87c9aaf04189a4767fe21011"), ClientSignature.getSignatures(player).toList())

        // The files directory's volume has 100 blocks in all, 40 free and 30 available.
        ShadowStatFs.registerStats(player.filesDir, 100, 40, 30)
        val disk = DiskUtility(player)
        // Available size uses the available count, not the free one: 30 × BLOCK_SIZE, beside a
        // total of 100 × BLOCK_SIZE.
        assertEquals(30L * ShadowStatFs.BLOCK_SIZE to 100L * ShadowStatFs.BLOCK_SIZE, disk.availableDiskSize to disk.totalDiskSize)
    }

    @Test
    fun theDeviceMonitorReadsBatteryAndReportsChangesOnlyWhileMonitoring() {
        val events = mutableListOf<String>()
        val monitor = DeviceMonitorProvider(object : DeviceMonitorCallback {
            override fun BatteryTemperatureChangedCallback(temperatureCelsius: Float) { events += "temperature $temperatureCelsius" }
            override fun BatteryLevelChangedCallback(levelPercent: Float) { events += "level $levelPercent" }
            override fun BatteryChargingCallback(isCharging: Boolean) { events += "charging $isCharging" }
            override fun PowerModeChangedCallback(isPowerSaveMode: Boolean) { events += "power save $isPowerSaveMode" }
            override fun ThermalStatusChangedCallback(status: Int) { events += "thermal $status" }
        })
        // With no battery broadcast yet, the level reads 0.
        assertEquals(0f, monitor.getBatteryLevel(app))
        // The broadcast is sticky, so both the getters and the later startMonitoring still see it
        // after sending.
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 180).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
        )
        // Level is level over scale as a percent, 180 / 200 = 90; temperature is in tenths of a
        // degree, so 315 gives 31.5.
        assertEquals(90f, monitor.getBatteryLevel(app))
        assertEquals(31.5f, monitor.getBatteryTemperature(app))

        // Starting delivers the sticky battery state as temperature, level and charging events,
        // with FULL counting as charging, and then the power-save change.
        monitor.startMonitoring(app)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        app.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        idleUntil { events.size == 4 }
        assertEquals(listOf("temperature 31.5", "level 90.0", "charging true", "power save true"), events)
        // After stopMonitoring, a further power-save broadcast adds no event and the count stays
        // 4.
        monitor.stopMonitoring(app)
        app.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        idleUntil { true }
        assertEquals(4, events.size)
    }
}
