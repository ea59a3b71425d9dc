package app.survey.tracking

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.SurveySeenEvent
import observable.AsyncValue

/**
 * Implement this interface to persist survey data.
 */
interface SurveyStorage {

    /**
     * Save seen event to persistent storage
     *
     * @param event new seen event
     */
    fun saveSeenEvent(event: SurveySeenEvent)

    /**
     * Save new answered point
     *
     * @param answeredPoint new answered point
     */
    fun saveAnsweredPoint(answeredPoint: AnsweredSurveyPoint)

    /**
     * Save user properties
     *
     * @param properties user properties
     */
    fun saveProperties(properties: Map<String, String>)

    /**
     * Load AsyncValue with all seen surveys events
     */
    fun loadSeenEvents(): AsyncValue<List<SurveySeenEvent>>

    /**
     * Load AsyncValue with all answered survey points
     */
    fun loadAnsweredPoints(): AsyncValue<List<AnsweredSurveyPoint>>
}
