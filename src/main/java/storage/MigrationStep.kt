/*
 * Base for one migration that updates SharedPreferences to its target schema version.
 */
package storage

import android.content.SharedPreferences

abstract class MigrationStep(private val targetSchemaVersion: Int) {
    fun getTargetSchemaVersion(): Int {
        return targetSchemaVersion
    }

    abstract fun migrate(sharedPrefs: SharedPreferences)
}
