package app.audio

import android.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class AudioFetchTask(private val scope: CoroutineScope, private val repository: AudioRepository) {

    fun run() {
        // Read duration and size of every bundled audio asset
        (repository.assetManager.list("data") as Array<String>).forEachIndexed { index, name ->
            val fd = repository.assetManager.openFd("data/$name")
            val mediaPlayer = MediaPlayer()
            mediaPlayer.reset()
            mediaPlayer.setDataSource(fd.fileDescriptor, fd.startOffset, fd.declaredLength)
            mediaPlayer.prepare()
            // The asset name's position in the listing is used as the index into repository.names,
            // so both lists must have the same order and length.
            repository.audioDetails?.add(
                AudioDetail(
                    "data/$name",
                    repository.names[index],
                    0,
                    duration = mediaPlayer.duration,
                    tapCount = fd.length,
                    resId = "data/$name"
                )
            )
            mediaPlayer.release()
        }
        // This runs only after every asset is read, so each item wraps a finished detail.
        repository.audioDetails!!.forEach {
            repository.audioItems?.add(AudioItem(0, data = it))
        }

        repository.callback.g(repository.audioItems)

        // Replace the stored rows with the freshly read details
        repository.dao?.deleteAll()
        repository.dao?.insertAll(repository.audioDetails)
        repository.audioDetails?.clear()
        // After this, audioDetails is null and a second run would fail at the forEach above unless
        // it is reassigned first.
        repository.audioDetails = null
        // Cancelling the scope ends its work once the rows are stored.
        scope.cancel()

    }
}
