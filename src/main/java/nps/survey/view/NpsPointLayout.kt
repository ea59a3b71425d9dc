/*
 * Chooses how NPS answer points are laid out and fills the RecyclerView and the two description
 * labels to match. The layout setting and the device orientation select an orientation. That
 * orientation then picks the layout manager, the adapter and how the description texts are built.
 * In the portrait grid case, computeItemSizes works out the item size and padding, which go to
 * both the spacing decoration and the adapter so they agree on the same size.
 */
package nps.survey.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.survey.tracking.DimenIds
import app.survey.tracking.StringResources
import com.talsano.surveys.entities.models.TalsanoNpsAnswerOption
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsPointSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import utils.DeviceUtils
import survey.nps.ui.DefaultNpsAdapter
import survey.nps.ui.NpsAnswerAdapter
import survey.nps.ui.PointSettingsNpsAdapter
import survey.nps.ui.PortraitNpsAdapter
import kotlin.math.min

class NpsPointLayout(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val leftDescription: TextView,
    private val rightDescription: TextView
) {

    // Fits six item columns with fixed spacing into the width and centers them with side padding.
    private fun computeItemSizes(containerWidth: Int): Triple<Int, Int, Int> {
        // The margin is truncated to whole pixels before doubling, so an odd fractional margin
        // loses less than one pixel per side.
        val resources = context.resources
        val horizontalSafety = resources.getDimension(DimenIds.horizontalMargin).toInt() * 2
        val spacing = resources.getDimension(DimenIds.npsItemSpacing)
        val gap = spacing * 5
        val maxItemsWidth = resources.getDimension(DimenIds.npsMaxItemSize) * 6
        val availableWidth = containerWidth - horizontalSafety

        // The item strip is capped at six times the maximum item size. Any width left over becomes
        // padding. Example: width 1080, margin 16, spacing 8 and max item 60 give available 1048
        // and gap 40, so the strip is min(1008, 360) = 360.
        val widthForItems = min((availableWidth - gap).toDouble(), maxItemsWidth.toDouble())
        val itemSize = (widthForItems / 6).toInt()
        val itemSpacing = spacing.toInt()
        // Continuing the example, itemSize is 60 and padding is (1048 - 360 - 40) / 2 = 324, which
        // centers the six columns.
        val horizontalPadding = ((availableWidth - widthForItems - gap) / 2).toInt()
        return Triple(itemSize, itemSpacing, horizontalPadding)
    }

    /**
     * Horizontal shows the raw text, with null becoming empty. Vertical always yields empty.
     * Portrait grid wraps non-blank text in the left or right format string and turns blank or
     * null text into empty.
     */
    private fun resolveDescription(raw: String?, isLeft: Boolean, orientation: NpsAnswerAdapter.Orientation): String =
        when (orientation) {
            NpsAnswerAdapter.Orientation.Horizontal -> raw ?: ""
            NpsAnswerAdapter.Orientation.Vertical -> ""
            NpsAnswerAdapter.Orientation.PortraitHorizontal -> when {
                raw.isNullOrBlank() -> ""
                isLeft -> context.getString(StringResources.leftDescriptionFormat, raw)
                else -> context.getString(StringResources.rightDescriptionFormat, raw)
            }
        }

    /**
     * Sets the layout manager, creates the adapter, preselects any restored answer, then sets the
     * label texts and a single visibility shared by both labels.
     */
    fun bindAnswers(
        npsPointSettings: SurveyNpsPointSettings?,
        selectedNpsAnswer: TalsanoNpsAnswerOption?,
        colorScheme: MicroColorScheme,
        containerWidth: Int
    ) {
        val isPortrait = DeviceUtils.isPortrait(context.resources)
        // With no settings the Default layout is used, and both descriptions later resolve from
        // null.
        val layoutSetting = npsPointSettings?.answersLayout ?: AnswerLayout.Default
        val orientation = NpsAnswerAdapter.Orientation.forLayout(layoutSetting, isPortrait)

        val adapter = when (orientation) {
            NpsAnswerAdapter.Orientation.Horizontal -> {
                recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                DefaultNpsAdapter(colorScheme)
            }
            NpsAnswerAdapter.Orientation.Vertical -> {
                // The last argument is reverseLayout, so items are stacked starting from the
                // bottom of the list.
                recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
                PointSettingsNpsAdapter(colorScheme, npsPointSettings)
            }
            NpsAnswerAdapter.Orientation.PortraitHorizontal -> {
                val (itemSize, itemSpacing, leftOffset) = computeItemSizes(containerWidth)
                recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
                recyclerView.addItemDecoration(ItemSpacingDecoration(itemSize, itemSpacing, leftOffset))
                PortraitNpsAdapter(colorScheme, itemSize)
            }
        }

        // The selection is applied to the adapter before it is attached to the RecyclerView.
        selectedNpsAnswer?.let { adapter.selectAnswer(it) }
        recyclerView.adapter = adapter

        val leftText = resolveDescription(npsPointSettings?.textOnTheLeft, true, orientation)
        val rightText = resolveDescription(npsPointSettings?.textOnTheRight, false, orientation)
        leftDescription.text = leftText
        rightDescription.text = rightText

        // The labels are hidden when both texts are blank, and always in the Vertical case.
        val showDescriptions = (leftText.isNotBlank() || rightText.isNotBlank()) &&
            orientation != NpsAnswerAdapter.Orientation.Vertical
        val visibility = if (showDescriptions) View.VISIBLE else View.GONE
        leftDescription.visibility = visibility
        rightDescription.visibility = visibility
    }
}
