/*
 * Drives the game client and the survey SDK end to end inside Robolectric. It launches the player
 * activity with a command line extra, calls each plug-in class once, then starts the SDK against a
 * stub server, fires an event, answers the survey that opens and prints what reached the server.
 * Every wait goes through idleUntil, which pumps the main looper, because in this test main-thread
 * work, posted callbacks and recorded activity starts only move forward when the looper is idled.
 * The stub server stays open for the whole run and is closed by use when run returns or throws.
 */
package example

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.attr.Param
import app.survey.tracking.QuestionAnsweredEvent
import app.survey.tracking.SurveyListener
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.Talsano
import gg.fenvelin.ggclient.AdvertisingId
import gg.fenvelin.ggclient.AppSetId
import gg.fenvelin.ggclient.ClientSignature
import gg.fenvelin.ggclient.DeviceMonitor.DeviceMonitorCallback
import gg.fenvelin.ggclient.DeviceMonitor.DeviceMonitorProvider
import gg.fenvelin.ggclient.DiskTools.DiskUtility
import gg.fenvelin.ggclient.GGClientPlayerActivity
import gg.fenvelin.ggclient.R
import java.io.File
import java.nio.file.Paths
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.util.ReflectionHelpers
import stubserver.StubApiServer

/**
 * The app started as a player starts it, and called as the game's scripts call it: the plug-in
 * calls once each, then the survey SDK against the stub API server with the sample workspace.
 * Run through JUnitCore, as Robolectric needs; the survey screen is saved to target/survey.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
    @Test
    fun run() {
        // The server serves the sample workspace file, and every SDK call below talks to its base
        // URL, so it must stay open until the last check.
        StubApiServer(Paths.get("stubs/sample-workspace.json")).use { server ->
            val launch = Intent(Intent.ACTION_MAIN).putExtra("unity", "-screen-fullscreen 1")
            // setup() takes the activity through create, start and resume, as a real launch would.
            val player = Robolectric.buildActivity(GGClientPlayerActivity::class.java, launch).setup().get()
            println("Unity command line: " + player.intent.getStringExtra("unity"))
            gameClientCalls(player)

            // init starts the workspace load in the background. The store only holds the workspace
            // after the result has been posted back to the main thread, which is why the next line
            // waits for it.
            Talsano.init(player, server.baseUrl())
            idleUntil { Talsano.surveyStore.getWorkspace() != null }
            println("Workspace loaded from ${server.baseUrl()}")
            // Traits are set after the load, so a {{visitor.name}} placeholder in a survey text
            // would resolve to Alex.
            Talsano.setUserTraits(listOf(Param("name", "Alex")))
            // The listener is added before the event, so the display, answers and dismissal of the
            // survey it opens are all reported.
            Talsano.addListener(object : SurveyListener() {
                override fun onDisplayed(surveyId: String) = println("Listener: survey $surveyId displayed")
                override fun onAnswerEvent(event: QuestionAnsweredEvent) =
                    println("Listener: \"${event.questionText}\" answered ${event.answer}")
                override fun onDismissed(surveyId: String) = println("Listener: survey $surveyId dismissed")
            })
            // The event counts as active only during this call. A sample survey triggered by
            // level_completed without a delay starts SurveyActivity, which Robolectric records
            // instead of launching.
            Talsano.invokeEvent("level_completed", mapOf("level" to "3", "mode" to "hard"))
            idleUntil { shadowOf(player.application).peekNextStartedActivity() != null }
            // nextStartedActivity removes the intent from the recorded queue, whereas the peek in
            // the wait above leaves it there.
            val surveyIntent = shadowOf(player.application).nextStartedActivity
            println("Event level_completed opened ${surveyIntent.component?.shortClassName} for ${surveyIntent.getStringExtra(SurveyActivity.SURVEY_ID)}")

            // The recorded intent is started by hand. It carries the survey id that SurveyActivity
            // looks up in the loaded workspace.
            val survey = Robolectric.buildActivity(SurveyActivity::class.java, surveyIntent).setup().get()
            // The first point's views may only exist after queued main-thread work has run, so
            // this waits for the title.
            idleUntil { survey.findViewById<View>(R.id.talsano_survey_title) != null }
            println("Shown: " + survey.findViewById<TextView>(R.id.talsano_survey_title).text)
            // The screen is saved before any answer, so the image shows the first point.
            savePng(survey, File("target/survey.png"))
            val answers = survey.findViewById<RecyclerView>(R.id.talsano_recycler_view)
            // This clicks the label of the item at adapter position 9, the tenth item. The !!
            // makes the run fail if that item has not been laid out.
            answers.findViewHolderForAdapterPosition(9)!!.itemView.findViewById<View>(R.id.talsano_nps_item_label).performClick()
            // The title of the next point starts with "How hard", so this wait proves that the
            // click was taken as an answer and the survey moved on.
            idleUntil { survey.findViewById<TextView>(R.id.talsano_survey_title)?.text?.startsWith("How hard") == true }
            survey.findViewById<View>(R.id.talsano_close_button).performClick()
            // Closing ends the survey. The wait holds until the stub server has received both the
            // answers and the event suggestions.
            idleUntil { server.received("/answers").isNotEmpty() && server.received("/event-suggestions").isNotEmpty() }
            println("The stub API server received: seen ${server.received("/seen")}")
            println("  answers ${server.received("/answers")}")
            println("  event suggestions ${server.received("/event-suggestions")}")
        }
    }

    /**
     * Calls each plug-in class the way the game's scripts would, and prints what each returns or
     * reports through its callback.
     */
    private fun gameClientCalls(player: GGClientPlayerActivity) {
        // getId runs on its own thread, and join makes sure its callback has printed before the
        // next call.
        val worker = Thread {
            AdvertisingId { id, limited -> println("Advertising id: $id, limit ad tracking: $limited") }.getId(player)
        }
        worker.start()
        worker.join()
        var appSetId: String? = null
        // The app set id arrives through a callback that may only run once the looper is idled, so
        // this polls for it.
        AppSetId { appSetId = it }.getAppSetId(player)
        idleUntil { appSetId != null }
        println("App set id: $appSetId")
        // Robolectric installs the app unsigned: give it the signer a store install would have.
        val signingInfo = ReflectionHelpers.callConstructor(SigningInfo::class.java)
        Shadow.extract<ShadowSigningInfo>(signingInfo).setSignatures(arrayOf(Signature("30820122300d06092a864886f70d0101")))
        // The package info is edited in place, so ClientSignature reads these signatures through
        // the ordinary package manager.
        shadowOf(player.packageManager).getInternalMutablePackageInfo(player.packageName).signingInfo = signingInfo
        println("Client signatures: " + ClientSignature.getSignatures(player).toList())
        // The battery state a device broadcasts, which Robolectric does not.
        player.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 298).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        )
        // The callback only prints. It can fire only between startMonitoring and stopMonitoring
        // below.
        val monitor = DeviceMonitorProvider(object : DeviceMonitorCallback {
            override fun BatteryTemperatureChangedCallback(temperatureCelsius: Float) = println("Battery temperature: $temperatureCelsius")
            override fun BatteryLevelChangedCallback(levelPercent: Float) = println("Battery level: $levelPercent")
            override fun BatteryChargingCallback(isCharging: Boolean) = println("Charging: $isCharging")
            override fun PowerModeChangedCallback(isPowerSaveMode: Boolean) = println("Power save: $isPowerSaveMode")
            override fun ThermalStatusChangedCallback(status: Int) = println("Thermal status: $status")
        })
        // These are one-off reads of the current state, taken before monitoring starts. The
        // battery values come from the sticky broadcast above.
        println("Battery ${monitor.getBatteryLevel(player)}%, ${monitor.getBatteryTemperature(player)} C, idle ${monitor.isDeviceIdleMode(player)}, " +
            "power save ${monitor.isPowerSaveMode(player)}, thermal ${monitor.getThermalStatus(player)}")
        // Monitoring is started, the looper is run once so any registered receivers can take the
        // sticky broadcast, and then monitoring is stopped.
        monitor.startMonitoring(player)
        // A condition that is always true makes idleUntil pump the looper exactly once.
        idleUntil { true }
        monitor.stopMonitoring(player)
        val disk = DiskUtility(player)
        println("Disk: ${disk.availableDiskSize} of ${disk.totalDiskSize} bytes free")
        // This intent is shaped like a notification tap. It is delivered through newIntent to a
        // second player activity, and the next line shows which service, if any, that activity
        // started with it.
        val tap = Intent().putExtra("google.message_id", "m-1").putExtra("title", "A new event")
        Robolectric.buildActivity(GGClientPlayerActivity::class.java).setup().newIntent(tap)
        // nextStartedService is null when no service was started, and the safe calls then print
        // null.
        println("Notification tap forwarded to: " + shadowOf(player.application).nextStartedService?.component?.shortClassName)
    }

    /**
     * Renders the activity's view tree into an ARGB bitmap and writes it as a PNG. Width and
     * height are kept at least 1 because Bitmap.createBitmap rejects a zero size, which a view
     * that was never laid out reports.
     */
    private fun savePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Survey screen saved to $file")
    }

    companion object {
        /**
         * Runs the main looper until the condition holds, for at most ten seconds.
         */
        fun idleUntil(condition: () -> Boolean) {
            // The deadline only ends the loop. When it passes, idleUntil returns without error, so
            // a caller that needed the condition fails at its next step instead.
            val end = System.currentTimeMillis() + 10_000
            do {
                // idle() runs every task that is due now on the main looper, including posted
                // callbacks and coroutines dispatched to Main.
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                // The short sleep lets background threads, such as the stub server or the IO
                // dispatcher, make progress before the next check.
                Thread.sleep(20)
            } while (System.currentTimeMillis() < end)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Example::class.java)
            // The stack trace of each failure is printed, and the exit code is 1 if any test
            // failed, 0 otherwise.
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
