/*
 * Fetches the workspace on the IO dispatcher, then switches to the main dispatcher to store it and
 * call onLoaded. Both happen on one thread, in that order, so onLoaded always finds the new
 * workspace already stored.
 */
package app.survey.tracking

import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.infrastructure.network.TalsanoApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * Loads the workspace from the API off the main thread, stores it, and hands it to onLoaded on the
 * main thread. A failed load is logged and changes nothing.
 */
class WorkspaceLoader(
    private val talsanoApi: TalsanoApi,
    private val persistenceManager: PersistenceManager,
    private val logger: Logger,
    ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
    private val onLoaded: (Workspace) -> Unit,
) {
    /**
     * SupervisorJob keeps a failed load from cancelling the scope, so load can run again later, as
     * Talsano.reset does.
     */
    private val scope = CoroutineScope(ioDispatcher + SupervisorJob())

    fun load() {
        scope.launch {
            try {
                val workspace = talsanoApi.loadWorkspace()
                withContext(mainDispatcher) {
                    persistenceManager.setWorkspace(workspace)
                    onLoaded(workspace)
                }
                // This log line runs back on the IO dispatcher, after storing and onLoaded have
                // finished.
                logger.log("Workspace loaded: ${workspace.surveys.size} surveys.")
            } catch (e: Exception) {
                // Exceptions thrown by setWorkspace or onLoaded are rethrown by withContext and
                // land here as well, logged as a failed load.
                logger.logException(IllegalStateException("Failed to load the workspace.", e))
            }
        }
    }
}
