/*
 * Builds the point screens' views and adapters in an activity and checks which adapter each layout
 * choice uses, the labels it shows and how taps select answers. The NPS, numerical and shape views
 * are bound with varying settings, orientation flags and answer counts, and their adapters'
 * classes are compared. The smiley, matrix and call-to-action cases click views and then inspect
 * the chosen answer, the expanded rows or the started activity. Timed work is driven by idling the
 * main looper.
 */
package rules

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.entities.survey.questions.cta.ButtonCloseCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonLinkCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonNextCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.CtaSettings
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.matrix.MatrixColumn
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.question.numerical.micro.HorizontalAnswerAdapter
import com.talsano.surveys.presentation.question.numerical.micro.MicroNumericalView
import com.talsano.surveys.presentation.question.numerical.micro.NumericalPointAdapter
import com.talsano.surveys.presentation.question.shape.micro.MicroShapeView
import com.talsano.surveys.presentation.question.smileyscale.micro.MicroSmileyScaleView
import display.SubmitListener
import gg.fenvelin.ggclient.R
import java.time.Duration
import matrix.ui.MatrixAdapter
import matrix.ui.MatrixAnswerItem
import nps.survey.view.NpsPointLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shapes.GridShapeAdapter
import shapes.LinearShapeAdapter
import survey.cta.CtaActionHandler
import survey.nps.ui.DefaultNpsAdapter
import survey.nps.ui.PointSettingsNpsAdapter
import survey.nps.ui.PortraitNpsAdapter

/**
 * Layout choices, labels and selection rules of the point screens' views.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenRulesTest {
    /**
     * A set-up activity gives the views a themed context and a window for setContentView.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val scheme = MicroColorScheme(Color.BLUE, Color.BLACK, Color.WHITE, Color.GREEN)

    /**
     * Ids equal positions from 0, so an answer's id is also its index.
     */
    private fun answers(vararg texts: String) = texts.mapIndexed { index, text -> QuestionPointAnswer(index.toLong(), text) }

    /**
     * Creates and binds a holder for one position without any layout pass, then reads the text of
     * the given view id.
     */
    private fun RecyclerView.label(position: Int, id: Int): String {
        val holder = adapter!!.createViewHolder(this, adapter!!.getItemViewType(position))
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
        return holder.itemView.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun npsLayoutFollowsOrientationAndSettings() {
        // The side labels are plain TextViews handed to NpsPointLayout, which sets their text and
        // visibility.
        val list = RecyclerView(activity)
        val left = TextView(activity)
        val right = TextView(activity)
        fun bind(layout: AnswerLayout?) =
            NpsPointLayout(activity, list, left, right).bindAnswers(SurveyNpsPointSettings(layout, "Not likely", "Very likely", null), null, scheme, 600)

        // With no layout setting in portrait, the default adapter is used and both end labels are
        // shown as given.
        bind(null)
        assertEquals(DefaultNpsAdapter::class.java, list.adapter!!.javaClass)
        assertEquals(listOf("Not likely", "Very likely", View.VISIBLE), listOf(left.text.toString(), right.text.toString(), left.visibility))

        // The landscape qualifier stays for the rest of this test.
        RuntimeEnvironment.setQualifiers("+land")
        bind(AnswerLayout.Horizontal)
        // In landscape the horizontal setting yields PortraitNpsAdapter and the left label gains
        // the 0 prefix; the first three positions read 0, 6 and 1, so the items are not in plain
        // value order.
        assertEquals(PortraitNpsAdapter::class.java, list.adapter!!.javaClass)
        assertEquals("0 - Not likely", left.text.toString())
        assertEquals(listOf("0", "6", "1"), (0..2).map { list.label(it, R.id.talsano_nps_portrait_item_label) })

        bind(AnswerLayout.Default)
        // The default setting hides the side labels and folds their text into the first and last
        // items.
        assertEquals(PointSettingsNpsAdapter::class.java, list.adapter!!.javaClass)
        assertEquals(View.GONE, left.visibility)
        assertEquals(listOf("0 - Not likely", "5", "10 - Very likely"), listOf(0, 5, 10).map { list.label(it, R.id.talsano_nps_point_item_label) })
    }

    @Test
    fun numericalAndShapeLayoutsFollowTheAnswerCount() {
        val numerical = MicroNumericalView(activity).apply { applyColorScheme(scheme) }
        val list = numerical.findViewById<RecyclerView>(R.id.talsano_micro_numerical_recycler)
        val five = SurveyQuestionSurveyPoint(1, "numerical_scale", null, null, answers("1", "2", "3", "4", "5"), null)
        val eleven = SurveyQuestionSurveyPoint(1, "numerical_scale", null, null, answers(*Array(11) { "$it" }), null)
        // With the first argument false, five answers use HorizontalAnswerAdapter, while eleven
        // switch to NumericalPointAdapter with the left text hidden; true brings eleven back to
        // the horizontal adapter.
        numerical.bind(false, five, null)
        assertEquals(HorizontalAnswerAdapter::class.java, list.adapter!!.javaClass)
        numerical.bind(false, eleven, null)
        assertEquals(NumericalPointAdapter::class.java, list.adapter!!.javaClass)
        assertEquals(View.GONE, numerical.findViewById<View>(R.id.talsano_micro_numerical_left_text).visibility)
        numerical.bind(true, eleven, null)
        assertEquals(HorizontalAnswerAdapter::class.java, list.adapter!!.javaClass)

        val shapes = MicroShapeView(activity).apply { setColorScheme(scheme) }
        val shapeList = shapes.findViewById<RecyclerView>(R.id.talsano_recycler_view)
        val six = SurveyQuestionSurveyPoint(2, "rating", null, null, answers("1", "2", "3", "4", "5", "6"), null)
        // Six answers with false are laid out linearly and with true as a grid; five answers with
        // false also give a grid, so the count decides as well as the flag.
        shapes.bindPoint(false, six, null, 600, 0)
        assertEquals(LinearShapeAdapter::class.java, shapeList.adapter!!.javaClass)
        shapes.bindPoint(true, six, null, 600, 0)
        assertEquals(GridShapeAdapter::class.java, shapeList.adapter!!.javaClass)
        // The passed answer becomes the view's selection at bind time.
        shapes.bindPoint(false, five, five.answers!![2], 600, 0)
        assertEquals(GridShapeAdapter::class.java, shapeList.adapter!!.javaClass)
        assertEquals("3", shapes.selectedAnswer!!.possibleAnswer)
    }

    @Test
    fun smileysMapByTextAndThreeAnswersHideTheExtremes() {
        val view = MicroSmileyScaleView(activity).apply { setColorScheme(scheme) }
        var chosen: QuestionPointAnswer? = null
        view.onAnswerSelected = { chosen = it }
        val unsatisfied = view.findViewById<ImageView>(R.id.talsano_unsatisfied_icon)
        val happy = view.findViewById<ImageView>(R.id.talsano_happy_icon)

        // Icons are matched by answer text. With this set, the extremely happy icon is hidden, the
        // unsatisfied icon gets the simple drawable, and the settings' left text labels the scale.
        view.bindAnswers(answers("Unsatisfied", "Neutral", "Happy", "Meh"), null, SurveyPointSmileyScaleSettings("Bad", "Good"))
        assertEquals(View.GONE, view.findViewById<View>(R.id.talsano_extremely_happy_icon).visibility)
        assertEquals(R.drawable.smiley_unsatisfied_simple, shadowOf(unsatisfied.drawable).createdFromResId)
        assertEquals("Bad", view.findViewById<TextView>(R.id.talsano_smiley_left_label).text.toString())
        // A tap passes the matched answer to onAnswerSelected and enlarges the tapped icon to 1.2.
        happy.performClick()
        assertEquals("Happy" to 1.2f, chosen!!.possibleAnswer to happy.scaleX)

        // All five texts with no settings show every icon, the happy one with its full drawable.
        view.bindAnswers(answers("Extremely unsatisfied", "Unsatisfied", "Neutral", "Happy", "Extremely happy"), null, null)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.talsano_extremely_happy_icon).visibility)
        assertEquals(R.drawable.smiley_happy_full, shadowOf(happy.drawable).createdFromResId)
    }

    @Test
    fun answeringAMatrixRowOpensTheNextUnansweredRowBelow() {
        val columns = listOf(MatrixColumn(1, "Poor"), MatrixColumn(2, "Great"))
        // Rows 0 and 2 already hold the first column; only row 1 starts expanded.
        val items = (0..3).map { MatrixAnswerItem(it.toLong(), "Row $it", columns, if (it % 2 == 0) columns[0] else null, it == 1) }
        val adapter = MatrixAdapter(items, scheme)
        val expanded = mutableListOf<Int>()
        var allAnswered = false
        adapter.setOnColumnSelectedListener { expanded += it }
        adapter.setOnAllAnsweredListener { allAnswered = true }
        // The list is attached to the activity so that a layout pass creates real holders.
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(FrameLayout(activity).apply { addView(list) })
        fun clickColumn(row: Int, column: Int) {
            // Idling first lets pending layout run, so the row's holder exists.
            shadowOf(Looper.getMainLooper()).idle()
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<ViewGroup>(R.id.talsano_columns_container).getChildAt(column).performClick()
        }

        // Answering row 1 collapses it and expands row 3, the next unanswered row below, skipping
        // row 2, which is already answered; the listener gets 3 and not all rows are answered yet.
        clickColumn(1, 1)
        assertEquals(listOf(false, false, false, true), items.map { it.expanded })
        assertEquals(listOf(3), expanded)
        assertEquals(false, allAnswered)
        // Answering the last open row fires the all-answered listener; selections are keyed by row
        // id.
        clickColumn(3, 0)
        assertEquals(true, allAnswered)
        assertEquals(mapOf(0L to columns[0], 1L to columns[1], 2L to columns[0], 3L to columns[0]), adapter.getSelectedAnswers())
    }

    @Test
    fun ctaButtonTextPrecedenceAndLinksOpenAfterTheSubmit() {
        fun point(settings: CtaSettings?) = SurveyCtaSurveyPoint(1, null, null, settings, null)
        fun text(settings: CtaSettings?, fallback: String?) = CtaActionHandler.resolveButtonText(activity, point(settings), fallback)
        // Precedence runs from the settings' own text if it is not blank, to a non-blank fallback,
        // to the button kind's default; with no point at all, the text is OK.
        assertEquals("Go", text(ButtonLinkCtaSettings("Go", "https://example.org"), "Send"))
        assertEquals("Send", text(ButtonNextCtaSettings(" "), "Send"))
        assertEquals("Close", text(ButtonCloseCtaSettings(null), " "))
        assertEquals("Next", text(ButtonNextCtaSettings(null), null))
        assertEquals("OK", CtaActionHandler.resolveButtonText(activity, null, null))

        var submits = 0
        val listener = object : SubmitListener {
            override fun onSubmit() { submits++ }
            override fun onBack() {}
            override fun onNext() {}
        }
        // The submit is counted immediately, before any looper time passes.
        CtaActionHandler.handleCtaClick(activity, point(ButtonLinkCtaSettings(null, "https://example.org/news")), listener)
        assertEquals(1, submits)
        // The link opens 400 ms after the click: nothing has started at 399, and a view intent has
        // started at 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/news", opened.action to opened.dataString)

        // A blank link still submits but opens nothing, even a second later.
        CtaActionHandler.handleCtaClick(activity, point(ButtonLinkCtaSettings(null, " ")), listener)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, submits)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
