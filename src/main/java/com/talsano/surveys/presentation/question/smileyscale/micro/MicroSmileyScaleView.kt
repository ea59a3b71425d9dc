/*
 * Shows a smiley scale question as five fixed face icons with left and right description labels,
 * and marks the selected answer by enlarging its icon. bindAnswers maps the answers through
 * SmileyScaleMapper, sets the labels, hides the two extreme faces when the mapper says so,
 * attaches click listeners and finally restores any given selection. Icons and answers are linked
 * only by string: each icon carries a fixed label that is matched against possibleAnswer or the
 * mapped keys. A click updates selectedAnswer and then calls onAnswerSelected, but restoring a
 * selection in bindAnswers does not call it.
 */
package com.talsano.surveys.presentation.question.smileyscale.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.survey.tracking.DimenIds
import app.survey.tracking.DrawableIds
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import listeners.ClickListener
import mapper.SmileyScaleMapper
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import utils.DeviceUtils

class MicroSmileyScaleView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttrs: Int = 0,
    ) : FrameLayout(context, attrs, defStyleAttrs) {
        private val extremelyUnsatisfiedIcon: ImageView
        private val unsatisfiedIcon: ImageView
        private val neutralIcon: ImageView
        private val happyIcon: ImageView
        private val extremelyHappyIcon: ImageView

        private val leftLabel: TextView
        private val rightLabel: TextView

        // Each icon is paired with a label. That label must equal an answer's possibleAnswer to
        // highlight the icon, and must be a key of the mapped answers for a click on the icon to
        // pick an answer.
        private val optionViews: List<Pair<ImageView, String>>

        // This changes only in selectAnswer. It stays null until a click or a bind with a selected
        // answer.
        var selectedAnswer: QuestionPointAnswer? = null
            private set

        var onAnswerSelected: ((QuestionPointAnswer) -> Unit)? = null

        init {
            val root = inflate(context, LayoutIds.smileyScaleView, this)

            extremelyUnsatisfiedIcon = root.findViewById(ViewIds.extremelyUnsatisfiedIcon)
            unsatisfiedIcon = root.findViewById(ViewIds.unsatisfiedIcon)
            neutralIcon = root.findViewById(ViewIds.neutralIcon)
            happyIcon = root.findViewById(ViewIds.happyIcon)
            extremelyHappyIcon = root.findViewById(ViewIds.extremelyHappyIcon)

            leftLabel = root.findViewById(ViewIds.smileyLeftLabel)
            rightLabel = root.findViewById(ViewIds.smileyRightLabel)

            optionViews =
                listOf(
                    extremelyUnsatisfiedIcon to "Extremely unsatisfied",
                    unsatisfiedIcon to "Unsatisfied",
                    neutralIcon to "Neutral",
                    happyIcon to "Happy",
                    extremelyHappyIcon to "Extremely happy",
                )
        }

        fun setColorScheme(colorScheme: MicroColorScheme) {
            leftLabel.setTextColor(colorScheme.answer)
            rightLabel.setTextColor(colorScheme.answer)
        }

        fun bindAnswers(
            answers: List<QuestionPointAnswer>,
            selectedAnswer: QuestionPointAnswer?,
            settings: SurveyPointSmileyScaleSettings?,
        ) {
            val questionPointMap = SmileyScaleMapper.mapAnswers(answers)
            setDescriptionTexts(settings)
            // The decision to hide the extreme faces rests only on how many entries the mapper
            // produced.
            setExtremeOptionsVisibility(SmileyScaleMapper.shouldHideExtremeOptions(questionPointMap.size))
            setListeners(questionPointMap)
            if (selectedAnswer != null) {
                selectAnswer(selectedAnswer)
            }
        }

        private fun updateChainStyle(extremeOptionsVisible: Boolean) {
            // On a phone with the outer faces gone, the chain is packed and the neutral face gets
            // side margins, so the three remaining icons sit together. The params are assigned
            // back so the view applies the change. Tablets and the five-face layout are left
            // untouched here.
            if (!extremeOptionsVisible && !DeviceUtils.isTablet(resources)) {
                with(extremelyUnsatisfiedIcon.layoutParams as ConstraintLayout.LayoutParams) {
                    horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    extremelyUnsatisfiedIcon.layoutParams = this
                }

                with(neutralIcon.layoutParams as ConstraintLayout.LayoutParams) {
                    val margin = resources.getDimensionPixelSize(DimenIds.smileyMargin)
                    marginStart = margin
                    marginEnd = margin
                    neutralIcon.layoutParams = this
                }
            }
        }

        private fun setIconScale(
            iconView: ImageView,
            scale: Float,
        ) {
            iconView.scaleX = scale
            iconView.scaleY = scale
        }

        private fun selectAnswer(answer: QuestionPointAnswer) {
            // This shrinks the previously selected icon back to 1.0 before enlarging the new one,
            // and each icon is found by matching possibleAnswer against the icon labels. An answer
            // that matches no label is still stored but highlights nothing.
            selectedAnswer?.let { previous ->
                optionViews.firstOrNull { it.second == previous.possibleAnswer }?.first?.let {
                    setIconScale(it, 1.0f)
                }
            }
            optionViews.firstOrNull { it.second == answer.possibleAnswer }?.first?.let {
                setIconScale(it, 1.2f)
            }
            selectedAnswer = answer
        }

        private fun setDescriptionTexts(settings: SurveyPointSmileyScaleSettings?) {
            leftLabel.text = settings?.leftText.orEmpty()
            rightLabel.text = settings?.rightText.orEmpty()
        }

        private fun setExtremeOptionsVisibility(hideExtremeOptions: Boolean) {
            val visibility = if (hideExtremeOptions) View.GONE else View.VISIBLE
            extremelyUnsatisfiedIcon.visibility = visibility
            extremelyHappyIcon.visibility = visibility

            // The unsatisfied and happy faces switch between two drawable variants, depending on
            // whether the extreme faces are shown.
            val unsatisfiedRes =
                if (hideExtremeOptions) {
                    DrawableIds.unsatisfiedSimple
                } else {
                    DrawableIds.unsatisfiedFull
                }
            unsatisfiedIcon.setImageResource(unsatisfiedRes)

            val happyRes =
                if (hideExtremeOptions) {
                    DrawableIds.happySimple
                } else {
                    DrawableIds.happyFull
                }
            happyIcon.setImageResource(happyRes)

            updateChainStyle(!hideExtremeOptions)
        }

        private fun setListeners(questionPointMap: Map<String, QuestionPointAnswer>) {
            optionViews.forEach { (view, key) ->
                view.setOnClickListener(
                    object : ClickListener() {
                        override fun handleClick(v: View) {
                            // A label missing from the map makes the click do nothing. Otherwise
                            // the icon is highlighted before onAnswerSelected is notified.
                            questionPointMap[key]?.let { answer ->
                                selectAnswer(answer)
                                onAnswerSelected?.invoke(answer)
                            }
                        }
                    },
                )
            }
        }
    }
