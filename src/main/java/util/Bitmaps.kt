package util

import android.graphics.Bitmap

/**
 * The bitmap's config, or ARGB_8888 where it has none (as for some hardware bitmaps).
 */
internal fun Bitmap.safeConfig(): Bitmap.Config = config ?: Bitmap.Config.ARGB_8888
