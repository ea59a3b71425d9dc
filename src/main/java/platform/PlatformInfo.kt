/*
 * Supplies a string identifier for the platform the code runs on.
 */
package platform

internal interface PlatformInfo {
    fun getPlatformId(): String
}
