/*
 * Hosts one survey. It reads the id extra, finds that survey in the loaded workspace, and hands
 * it, together with the SDK's shared objects, to a DisplayEngine that fills a generated container.
 * Talsano sets the store's active flag before starting this activity and shows no other survey
 * while the flag is set. For that reason the flag is cleared both when the survey is missing and
 * through onEnd.
 */
package com.talsano.surveys

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.survey.tracking.PlaceholderResolver
import survey.base.DisplayEngine

/**
 * Shows the survey named by the SURVEY_ID extra, point by point, through one DisplayEngine.
 */
class SurveyActivity : FragmentActivity() {
    private var displayEngine: DisplayEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val surveyId = intent.getStringExtra(SURVEY_ID)
        val survey = Talsano.surveyStore.getWorkspace()?.surveys?.find { it.id == surveyId }
        if (survey == null) {
            Talsano.surveyStore.setActive(false)
            finish()
            return
        }
        // A generated id gives the engine a container it can address in this view tree without a
        // layout file.
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        // The theme type is set on the shared factory before the engine starts building screens
        // from it.
        Talsano.viewFactory.setThemeType(survey.theme.type)
        displayEngine = DisplayEngine(
            activity = this,
            containerId = container.id,
            survey = survey,
            presenterFactory = Talsano.viewFactory,
            placeholderResolver = PlaceholderResolver(Talsano.persistenceManager),
            persistenceManager = Talsano.persistenceManager,
            surveyTracker = Talsano.surveyTracker,
            visitorUuid = Talsano.visitorUuid(),
            onEnd = { Talsano.surveyStore.setActive(false) },
        ).also { it.start() }
    }

    /**
     * Back closes the survey, as its close button does.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // When no engine was created, as for a missing survey, back falls through to the default
        // handling.
        displayEngine?.close() ?: super.onBackPressed()
    }

    companion object {
        const val SURVEY_ID = "SURVEY_ID"
    }
}
