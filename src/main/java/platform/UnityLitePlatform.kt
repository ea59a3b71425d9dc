/*
 * Identifies the platform with the fixed id "unityLite".
 */
package platform

public class UnityLitePlatform : PlatformInfo {
    override fun getPlatformId() = "unityLite"
}
