package bitmap

import android.graphics.Bitmap
import size.Size

/**
 * Stateless implementations can share one key across instances, as CircleCropTransformation does.
 */
internal interface Transformation {
    /**
     * Transforms [input].
     *
     * @return a new bitmap with the transformation applied.
     */
    suspend fun transform(input: Bitmap, size: Size): Bitmap

    /**
     * @return a value that uniquely identifies this transformation.
     */
    fun getCacheKey(): String
}
