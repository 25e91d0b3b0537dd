package app.audio

import kotlinx.coroutines.CoroutineScope

// Reads the bundled ringtones into the repository, off the main thread
class AudioLoadTask(private val repository: AudioRepository) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Hands the caller's scope on to the fetch, with the repository it fills.
        AudioFetchTask(scope, repository).run()
    }
}
