/*
 * Gathers the survey screens' layout, view, dimension, drawable, string, integer and style
 * resource ids from the client app's generated R class into named objects, so survey code refers
 * to every resource through these names. Each val holds the plain Int id, read when its object is
 * first used, and never the resource itself. Renaming or removing one of these resources in the
 * app breaks compilation here. DrawableIds.shape is the only place with logic.
 */
package app.survey.tracking

import com.talsano.surveys.entities.survey.questions.question.rating.shape.Shape
import gg.fenvelin.ggclient.R

/*
 * The SDK's resources, by the names its views use.
 */

object LayoutIds {
    /**
     * These are layout ids, meant to be inflated; they are distinct from the view ids of the same
     * names in ViewIds.
     */
    val CHOICE_ANSWER = R.layout.talsano_item_choice_answer
    val COMMENT_ANSWER = R.layout.talsano_item_comment_answer
    val CTA = R.layout.talsano_fragment_cta
    val SURVEY_POINT = R.layout.talsano_fragment_survey_point
    /**
     * answerItem and answerListContent point at the csat resources, not at resources named after
     * these vals.
     */
    val answerItem = R.layout.talsano_item_csat_answer
    val answerListContent = R.layout.talsano_fragment_csat
    val dateQuestion = R.layout.talsano_fragment_date_question
    /**
     * LayoutIds.dateView is a layout, while ViewIds.dateView is a view id. Because names like
     * dateView, dropdown, slider and submit repeat across these objects, always qualify them with
     * the object name.
     */
    val dateView = R.layout.talsano_view_micro_date
    val dropdown = R.layout.talsano_fragment_dropdown
    val form = R.layout.talsano_fragment_form
    val fragmentMicroNumerical = R.layout.talsano_fragment_micro_numerical
    val introItem = R.layout.talsano_item_intro
    val itemMicroNumericalHorizontal = R.layout.talsano_item_micro_numerical_horizontal
    val matrixColumn = R.layout.talsano_item_matrix_column
    val matrixItem = R.layout.talsano_item_matrix
    val navigationSubmit = R.layout.talsano_fragment_navigation_submit
    val navigationSubmitView = R.layout.talsano_view_navigation_submit
    val npsFragment = R.layout.talsano_fragment_nps
    /**
     * The three NPS item layouts each pair with their own label id in ViewIds (npsItemLabel,
     * npsPointItemLabel, npsPortraitItemLabel).
     */
    val npsItem = R.layout.talsano_item_nps
    val npsPointItem = R.layout.talsano_item_nps_point
    val npsPortraitItem = R.layout.talsano_item_nps_portrait
    val numericalAnswer = R.layout.talsano_item_numerical_answer
    val rating = R.layout.talsano_fragment_rating
    val recall = R.layout.talsano_fragment_recall
    val shapeItem = R.layout.talsano_item_shape
    val shapeView = R.layout.talsano_view_micro_shape
    val simpleSurvey = R.layout.talsano_fragment_simple_survey
    val slider = R.layout.talsano_fragment_slider
    val smileyScaleView = R.layout.talsano_view_micro_smiley_scale
    val submit = R.layout.talsano_fragment_submit
    val surveyFooter = R.layout.talsano_view_survey_footer
    val surveyHeader = R.layout.talsano_view_survey_header
    val tagItem = R.layout.talsano_item_tag
    val tags = R.layout.talsano_fragment_tags
    val textAnswerItem = R.layout.talsano_item_text_answer
    val titleSurvey = R.layout.talsano_fragment_title_survey
    val viewMicroNumerical = R.layout.talsano_view_micro_numerical
}

object ViewIds {
    /**
     * SUBMIT_BUTTON and submit are two different ids, talsano_submit_button and talsano_submit,
     * and cannot be used in place of each other.
     */
    val SUBMIT_BUTTON = R.id.talsano_submit_button
    val answerBackground = R.id.talsano_answer_background
    val answerList = R.id.talsano_answer_list
    val answerText = R.id.talsano_answer_text
    val answers = R.id.talsano_answers
    val arrow = R.id.talsano_arrow
    val backButton = R.id.talsano_back_button
    val chosenDate = R.id.talsano_chosen_date
    val closeButton = R.id.talsano_close_button
    val columnText = R.id.talsano_column_text
    val columnsContainer = R.id.talsano_columns_container
    val comment = R.id.talsano_comment
    val content = R.id.talsano_content
    val dateView = R.id.talsano_date_view
    val datePicker = R.id.talsano_date_picker
    val divider = R.id.talsano_divider
    val dropdown = R.id.talsano_dropdown
    val extremelyHappyIcon = R.id.talsano_extremely_happy_icon
    val extremelyUnsatisfiedIcon = R.id.talsano_extremely_unsatisfied_icon
    val formFields = R.id.talsano_form_fields
    val happyIcon = R.id.talsano_happy_icon
    val header = R.id.talsano_header
    val infoText = R.id.talsano_info_text
    val introTitle = R.id.talsano_intro_title
    val introduction = R.id.talsano_introduction
    val leftDescription = R.id.talsano_left_description
    val leftLabel = R.id.talsano_left_label
    val microNumericalItemText = R.id.talsano_micro_numerical_item_text
    val microNumericalLeftText = R.id.talsano_micro_numerical_left_text
    val microNumericalRecycler = R.id.talsano_micro_numerical_recycler
    val microNumericalRightText = R.id.talsano_micro_numerical_right_text
    val microNumericalView = R.id.talsano_micro_numerical_view
    val neutralIcon = R.id.talsano_neutral_icon
    val nextButton = R.id.talsano_next_button
    /**
     * The test harness clicks this label, and reads surveyTitle, recyclerView and closeButton,
     * through R directly, so renaming them there also breaks those lookups.
     */
    val npsItemLabel = R.id.talsano_nps_item_label
    val npsPointItemLabel = R.id.talsano_nps_point_item_label
    val npsPortraitItemLabel = R.id.talsano_nps_portrait_item_label
    val outerContainer = R.id.talsano_outer_container
    val poweredBy = R.id.talsano_powered_by
    val progressBar = R.id.talsano_progress_bar
    val radioButton = R.id.talsano_radio_button
    /**
     * findViewById with these ids returns null until the matching layout has been inflated into
     * the view tree.
     */
    val recyclerView = R.id.talsano_recycler_view
    val rightDescription = R.id.talsano_right_description
    val rightLabel = R.id.talsano_right_label
    val selectedText = R.id.talsano_selected_text
    val selectionMark = R.id.talsano_selection_mark
    val shapeIcon = R.id.talsano_shape_icon
    val shapeRating = R.id.talsano_shape_rating
    val shapeText = R.id.talsano_shape_text
    val slider = R.id.talsano_slider
    val sliderValue = R.id.talsano_slider_value
    val smileyLeftLabel = R.id.talsano_smiley_left_label
    val smileyRating = R.id.talsano_smiley_rating
    val smileyRightLabel = R.id.talsano_smiley_right_label
    val submit = R.id.talsano_submit
    val surveyContainer = R.id.talsano_survey_container
    val surveyFooter = R.id.talsano_survey_footer
    val surveyHeader = R.id.talsano_survey_header
    val surveyIntroduction = R.id.talsano_survey_introduction
    val surveyTitle = R.id.talsano_survey_title
    val tags = R.id.talsano_tags
    val title = R.id.talsano_title
    val unsatisfiedIcon = R.id.talsano_unsatisfied_icon
    val viewContainer = R.id.talsano_view_container
}

object DimenIds {
    /**
     * These are dimension resource ids, not sizes. Read the pixel value through Resources, for
     * example getDimensionPixelSize.
     */
    val cornerRadius = R.dimen.talsano_corner_radius
    val edgeSpacing = R.dimen.talsano_edge_spacing
    val horizontalMargin = R.dimen.talsano_horizontal_margin
    val itemSpacing = R.dimen.talsano_item_spacing
    val microNumericalBottomMargin = R.dimen.talsano_micro_numerical_bottom_margin
    val npsItemSpacing = R.dimen.talsano_nps_item_spacing
    val npsMaxItemSize = R.dimen.talsano_nps_max_item_size
    val selectionSize = R.dimen.talsano_selection_size
    val smileyMargin = R.dimen.talsano_smiley_margin
    val strokeWidth = R.dimen.talsano_stroke_width
    val surveyCardTopMargin = R.dimen.talsano_survey_card_top_margin
}

object DrawableIds {
    /**
     * There is a full and a simple drawable for each of the two smiley ends.
     */
    val happyFull = R.drawable.smiley_happy_full
    val happySimple = R.drawable.smiley_happy_simple
    val unsatisfiedFull = R.drawable.smiley_unsatisfied_full
    val unsatisfiedSimple = R.drawable.smiley_unsatisfied_simple

    /**
     * The drawable of a rating shape; stars where the settings name none.
     */
    fun shape(shape: Shape?) = when (shape) {
        // The when has an else branch, so a null shape and any shape other than Heart and Circle
        // both get the star drawable.
        Shape.Heart -> R.drawable.shape_heart
        Shape.Circle -> R.drawable.shape_circle
        else -> R.drawable.shape_star
    }
}

object StringResources {
    /**
     * These are string resource ids; getString turns them into text for the current locale.
     */
    val CLOSE = R.string.talsano_close
    val FALLBACK = R.string.talsano_fallback
    val NEXT = R.string.talsano_next
    val dropdownPrompt = R.string.talsano_dropdown_prompt
    val leftDescriptionFormat = R.string.talsano_left_description
    val multipleChoiceHint = R.string.talsano_multiple_choice_hint
    val poweredByLink = R.string.talsano_powered_by_link
    val rightDescriptionFormat = R.string.talsano_right_description
    val submit = R.string.talsano_submit
}

object DelayResources {
    /**
     * This is an integer resource id; Resources.getInteger returns the configured value.
     */
    val ACTION_DELAY = R.integer.talsano_action_delay
}

object Styles {
    /**
     * These are style resource ids, applied for example with TextView.setTextAppearance.
     */
    val normal = R.style.TalsanoText_Normal
    val selected = R.style.TalsanoText_Selected
}
