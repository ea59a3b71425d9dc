/*
 * Each test cuts the sample survey down to one or two points with showPoint and answers them on
 * screen through taps, text, seek bar, spinner and date picker changes. It then reads back what
 * the persistence manager stored under the point id. A submit click is needed only where a tap
 * does not already move on. How row positions map to answers differs by point and is fixed by each
 * test's expected values.
 */
package survey

import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import gg.fenvelin.ggclient.R
import android.view.View
import com.talsano.surveys.SurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.SdkFixture

/**
 * Each kind of survey point, shown in the survey activity, answered on its screen as a player
 * would, and checked in what is stored for sending.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyScreensTest : SdkFixture() {
    /**
     * The !! fails the test when nothing was stored for the point; otherwise the answer texts come
     * back in stored order.
     */
    private fun answers(pointId: Long) = submitted(pointId)!!.map { it.answer }

    /** A drawable shared by rows would call back only the last row it was set on. */
    private fun RecyclerView.assertEachRowDrawsItsOwnBackground(viewId: Int) =
        (0 until childCount).map { getChildAt(it).findViewById<View>(viewId) }.forEach { assertSame(it, it.background.callback) }

    @Test
    fun npsSubmitsTheTappedScore() {
        val activity = showPoint(1)
        activity.findViewById<RecyclerView>(R.id.talsano_recycler_view).assertEachRowDrawsItsOwnBackground(R.id.talsano_nps_item_label)
        activity.findViewById<RecyclerView>(R.id.talsano_recycler_view).clickItem(9, R.id.talsano_nps_item_label)
        assertEquals(listOf("9"), answers(1))
        assertEquals(9L, submitted(1)!!.single().answerId)
        // With point 1 the only point, the tap both stores the score and ends the survey.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun numericalScaleSubmitsTheTappedAnswer() {
        val activity = showPoint(2)
        activity.findViewById<RecyclerView>(R.id.talsano_micro_numerical_recycler).assertEachRowDrawsItsOwnBackground(R.id.talsano_micro_numerical_item_text)
        activity.findViewById<RecyclerView>(R.id.talsano_micro_numerical_recycler).clickItem(3, R.id.talsano_micro_numerical_item_text)
        // Positions count from zero and answers from one, so the row at position 3 stores 4.
        assertEquals(listOf("4"), answers(2))
        assertEquals(204L, submitted(2)!!.single().questionAnswerId)
    }

    @Test
    fun csatListsAnswersReversedAndSubmitsTheTappedOne() {
        val activity = showPoint(3)
        activity.findViewById<RecyclerView>(R.id.talsano_answer_list).assertEachRowDrawsItsOwnBackground(R.id.talsano_answer_text)
        // Position 0 shows the list's last answer, Good, because the rows are reversed.
        activity.findViewById<RecyclerView>(R.id.talsano_answer_list).clickItem(0, R.id.talsano_answer_text)
        assertEquals(listOf("Good"), answers(3))
    }

    @Test
    fun multipleChoiceSubmitsEverySelectedAnswerWithItsComment() {
        val activity = showPoint(4)
        val list = activity.findViewById<RecyclerView>(R.id.talsano_recycler_view)
        list.clickItem(1)
        list.clickItem(3)
        // The comment typed into the selected row at position 3 goes with that answer only, so
        // Sound's content stays null.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<EditText>(R.id.talsano_comment).setText("the music")
        activity.click(R.id.talsano_submit_button)
        assertEquals(listOf("Sound", "Other"), answers(4))
        assertEquals(listOf(null, "the music"), submitted(4)!!.map { it.content })
    }

    @Test
    fun dateSubmitsThePickedDate() {
        val activity = showPoint(5)
        // DatePicker months count from zero, so month 0 is stored as 01.
        activity.findViewById<DatePicker>(R.id.talsano_date_picker).updateDate(2024, 0, 15)
        activity.click(R.id.talsano_submit_button)
        assertEquals(listOf("2024-01-15"), answers(5))
    }

    @Test
    fun matrixOpensTheNextRowAndSubmitsEveryRow() {
        val activity = showPoint(6)
        val list = activity.findViewById<RecyclerView>(R.id.talsano_recycler_view)
        fun column(row: Int, index: Int) =
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<ViewGroup>(R.id.talsano_columns_container).getChildAt(index)
        column(1, 2).performClick()
        // Running the looper lets the row opened by the first answer be laid out, so
        // findViewHolderForAdapterPosition finds row 2 instead of null.
        idle()
        column(2, 1).performClick()
        idle()
        activity.click(R.id.talsano_submit_button)
        assertEquals(listOf("Controls" to "Great", "Levels" to "Fine"), submitted(6)!!.map { it.matrixGroupName to it.matrixColumnName })
    }

    @Test
    fun shapeRatingSubmitsTheTappedShape() {
        val activity = showPoint(7)
        val shapes = activity.findViewById<ViewGroup>(R.id.talsano_shape_rating).findViewById<RecyclerView>(R.id.talsano_recycler_view)
        // As on the numerical scale, position 3 stores 4.
        shapes.clickItem(3)
        assertEquals(listOf("4"), answers(7))
    }

    @Test
    fun smileyScaleSubmitsTheTappedSmiley() {
        val activity = showPoint(8)
        activity.click(R.id.talsano_happy_icon)
        assertEquals(listOf("Happy"), answers(8))
    }

    @Test
    fun formSubmitsFilledFieldsOnceTheRequiredOneIsFilled() {
        val activity = showPoint(9)
        val fields = activity.findViewById<ViewGroup>(R.id.talsano_form_fields)
        // With the required field empty, next stores nothing, so submitted(9) stays null.
        activity.click(R.id.talsano_next_button)
        assertEquals(null, submitted(9))
        (fields.getChildAt(0) as EditText).setText("Alex")
        activity.click(R.id.talsano_next_button)
        // Only the filled field is stored, as its field type paired with its text.
        assertEquals(listOf("first_name" to "Alex"), submitted(9)!!.map { it.answerType to it.content })
    }

    @Test
    fun sliderSubmitsTheChosenStep() {
        val activity = showPoint(10)
        // Progress 2 picks the third step, whose label is stored.
        activity.findViewById<SeekBar>(R.id.talsano_slider).progress = 2
        activity.click(R.id.talsano_submit_button)
        assertEquals(listOf("6-10"), answers(10))
    }

    @Test
    fun dropdownSubmitsTheChosenAnswer() {
        val activity = showPoint(11)
        activity.findViewById<Spinner>(R.id.talsano_dropdown).setSelection(2)
        // The looper runs so that work posted by the selection is done before submitting.
        idle()
        activity.click(R.id.talsano_submit_button)
        assertEquals(listOf("Rarely"), answers(11))
    }

    @Test
    fun tagsSubmitEveryChosenTag() {
        val activity = showPoint(12)
        val tags = activity.findViewById<ViewGroup>(R.id.talsano_tags)
        tags.getChildAt(0).performClick()
        tags.getChildAt(2).performClick()
        // A second click on tag 2 clears it, so of tags 0, 2 and 3 only 0 and 3 are stored.
        tags.getChildAt(2).performClick()
        tags.getChildAt(3).performClick()
        activity.click(R.id.talsano_submit_button)
        assertEquals(listOf("Fun", "Short"), answers(12))
    }

    @Test
    fun aCloseCtaEndsTheSurveyBeforeItsLastPoint() {
        // Point 13 comes first with point 1 after it. Its button still reads Done, and submitting
        // marks the response finished and closes the activity.
        val activity = showPoint(13, 1)
        assertEquals("Done", activity.findViewById<android.widget.Button>(R.id.talsano_submit_button).text)
        activity.click(R.id.talsano_submit_button)
        assertEquals(true, submitted(13)!!.single().finished)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun submitWaitsForAnAnswerAndTheSliderStartsAtItsFirstStep() {
        fun SurveyActivity.submitEnabled() = findViewById<View>(R.id.talsano_submit_button).isEnabled
        // Each showPoint call builds its survey from loaded and opens a fresh activity, so the
        // three checks are independent.
        val choice = showPoint(4)
        assertFalse(choice.submitEnabled())
        choice.findViewById<RecyclerView>(R.id.talsano_recycler_view).clickItem(1)
        assertTrue(choice.submitEnabled())
        val tags = showPoint(12)
        assertFalse(tags.submitEnabled())
        tags.findViewById<ViewGroup>(R.id.talsano_tags).getChildAt(0).performClick()
        assertTrue(tags.submitEnabled())
        val slider = showPoint(10)
        // The slider counts as answered from the start, so an untouched submit stores its first
        // step.
        assertTrue(slider.submitEnabled())
        slider.click(R.id.talsano_submit_button)
        assertEquals(listOf("0-2"), answers(10))
    }
}
