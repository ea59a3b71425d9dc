/*
 * Crops a bitmap to a centered circle whose diameter is its shorter side. It draws an anti-aliased
 * disc, then composites the input over it with SRC_IN so that only pixels inside the disc remain.
 */
package bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.core.graphics.createBitmap
import size.Size
import util.safeConfig
import kotlin.math.min

/**
 * A [Transformation] that crops an image to a circle.
 */
internal class CircleCropTransformation : Transformation {
    private val cacheKey = CircleCropTransformation::class.java.name

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        val minSize = min(input.width, input.height)
        val radius = minSize / 2f
        // The output is square: a 200x100 input gives a 100x100 bitmap with radius 50.
        val output = createBitmap(minSize, minSize, input.safeConfig())
        val canvas = Canvas(output)
        canvas.drawCircle(radius, radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // The offsets center the input. For 200x100 the left edge is 50-100 = -50 and the top is
        // 0, so equal strips are cut from each side.
        canvas.drawBitmap(input, radius - input.width / 2f, radius - input.height / 2f, paint)
        return output
    }

    override fun getCacheKey(): String {
        return cacheKey
    }

    /**
     * The crop has no parameters and ignores size, so all instances are equal and share one cache
     * key.
     */
    override fun equals(other: Any?): Boolean {
        return other is CircleCropTransformation
    }

    override fun hashCode() = javaClass.hashCode()
}
