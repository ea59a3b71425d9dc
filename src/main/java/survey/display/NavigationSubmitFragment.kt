/*
 * Shows the back and next bar for one survey point. Its arguments are FragmentArgs stored under
 * the "args" key, which Factory.create writes and the args getter reads back. bindViews must
 * assign submitView before readArguments, onValidationChanged or applyColorScheme run.
 * readArguments fills the labels and then installs the click handlers. The Next button is enabled
 * or disabled to match validation. A Next click goes to the CTA handler for CTA points and to
 * submitListener.onNext for every other point.
 */
package survey.display

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.survey.tracking.LayoutIds
import app.survey.tracking.ViewIds
import com.talsano.surveys.entities.models.QuestionValidationState
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.views.MicroNavigationSubmitView
import survey.base.BaseQuestionFragment
import survey.cta.CtaActionHandler

class NavigationSubmitFragment : BaseQuestionFragment<MicroColorScheme>() {

    /**
     * Assigned in bindViews; if it is read before that, the lateinit throws.
     */
    private lateinit var submitView: MicroNavigationSubmitView

    /**
     * Reads the Bundle again on every access, with no caching, and throws IllegalStateException
     * when the entry is missing or is not a FragmentArgs.
     */
    private val args: FragmentArgs
        get() {
            val arguments = requireArguments()
            // API 33 and later use the typed lookup. Older versions use the deprecated untyped
            // call plus a safe cast, so a value of the wrong type becomes null and reaches the
            // throw.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable("args", FragmentArgs::class.java)
            } else {
                @Suppress("DEPRECATION") (arguments.getParcelable<Parcelable>("args") as? FragmentArgs)
            } ?: throw IllegalStateException("Missing arguments")
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(LayoutIds.navigationSubmit, container, false)

    override fun bindViews(view: View) {
        submitView = view.findViewById(ViewIds.submit)
    }

    override fun onValidationChanged(validationState: QuestionValidationState) {
        // A failed validation disables Next, so the user cannot move on from an invalid answer.
        submitView.setNextButtonEnabled(validationState.isSuccess)
    }

    override fun readArguments() {
        // Local copy, so the Bundle is decoded once for all the reads below.
        val args = args
        val surveyPoint = args.surveyPoint()
        // The back button is hidden only on the first point.
        val isBackButtonVisible = !args.isFirstPoint()
        // The button label comes from the formatter's title, and the info text comes from its
        // subtitle for this survey point.
        val formatter = SurveyTextFormatter(args.messages())
        val nextButtonText = formatter.title(requireContext())
        val infoText = formatter.subtitle(requireContext(), surveyPoint)

        submitView.bind(isBackButtonVisible, nextButtonText, infoText, args.isFullWidthButton())

        bindClickListeners()
    }

    private fun bindClickListeners() {
        submitView.setOnBackClick {
            submitListener.onBack()
        }

        // Reads args again at click time, so the CTA check uses the point stored in the arguments.
        submitView.setOnNextClick {
            // CTA points trigger the CTA action instead of just moving to the next point
            val surveyPoint = args.surveyPoint()
            if (surveyPoint is SurveyCtaSurveyPoint) {
                CtaActionHandler.handleCtaClick(
                    requireContext(),
                    surveyPoint,
                    submitListener
                )
            } else {
                submitListener.onNext()
            }
        }
    }

    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        submitView.applyColorScheme(colorScheme)
    }

    /**
     * The key written here must match the "args" key the getter reads.
     */
    object Factory {
        @JvmStatic
        fun create(args: FragmentArgs): NavigationSubmitFragment = NavigationSubmitFragment().apply {
            arguments = Bundle().apply {
                putParcelable("args", args)
            }
        }
    }
}
