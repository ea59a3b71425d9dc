/*
 * The schema version 2 migration copies the lastPresentationTimesKey string into
 * firstPresentationTimesKey.
 */
package storage

import android.content.SharedPreferences

internal val copyTimesMigration = object : MigrationStep(2) {
    override fun migrate(sharedPrefs: SharedPreferences) {
        val times: String? = sharedPrefs.getString("lastPresentationTimesKey", null)
        val editor = sharedPrefs.edit()
        // If the source key is absent, null is written, which removes the target key.
        editor.putString("firstPresentationTimesKey", times)
        editor.apply()
    }
}
