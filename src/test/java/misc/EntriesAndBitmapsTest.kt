/*
 * Checks EntryOrderComparator's order over mixed entry kinds, CircleCropTransformation's output on
 * a non-square bitmap, and UnityLitePlatform's id.
 */
package misc

import android.graphics.Bitmap
import android.graphics.Color
import bitmap.CircleCropTransformation
import kotlinx.coroutines.runBlocking
import model.Constructor
import model.Directory
import model.Entry
import model.Field
import model.Method
import model.Variable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import platform.UnityLitePlatform
import size.Size
import sorting.EntryOrderComparator

/**
 * Native graphics mode makes bitmap drawing produce real pixels that can be read back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EntriesAndBitmapsTest {
    @Test
    fun entriesSortByKindThenNameWithSyntheticOnesFirstInTheirOwnOrder() {
        val owner = Directory("owner")
        val entries: List<Entry> = listOf(
            Variable("b"), Constructor("init"), Field("f", owner), Field("g", null), Method("m", owner),
            Method("free", null), Directory("z"), Directory("a"), Variable("a"), Method("lambda\$2", owner), Field("access\$1", null)
        )
        // Names containing $ come first. Then come Directory, Method, Field, Constructor and
        // Variable, each sorted by name, except that Field g precedes Field f: an entry with a
        // null owner comes before one with an owner.
        val sorted = entries.sortedWith(EntryOrderComparator.INSTANCE).map { it.javaClass.simpleName + " " + it.name }
        assertEquals(
            listOf(
                "Method lambda\$2", "Field access\$1", "Directory a", "Directory z", "Method free", "Method m",
                "Field g", "Field f", "Constructor init", "Variable a", "Variable b"
            ),
            sorted
        )
    }

    @Test
    fun circleCropKeepsTheCentredCircleOfTheShorterSide() {
        // The bitmap is 300 by 200, so the shorter side, 200, sets the circle's diameter.
        val input = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val output = runBlocking { CircleCropTransformation().transform(input, Size(200, 200)) }
        assertEquals(200 to 200, output.width to output.height)
        // The corners fall outside the circle and are transparent; the centre and (100, 2), just
        // inside the top edge, keep the source red.
        assertEquals(0, Color.alpha(output.getPixel(0, 0)))
        assertEquals(0, Color.alpha(output.getPixel(199, 199)))
        assertEquals(Color.RED, output.getPixel(100, 100))
        assertEquals(Color.RED, output.getPixel(100, 2))
        assertEquals("unityLite", UnityLitePlatform().getPlatformId())
    }
}
