package app.audio

import android.media.MediaPlayer
import app.audio.core.model.AudioDetail
import app.audio.core.model.AudioItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class AudioFetchTask(private val scope: CoroutineScope, private val repository: AudioRepository) {

    fun run() {
        // A repository that has run before gets a new list for the details it reads now.
        repository.audioDetails = repository.audioDetails ?: ArrayList()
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
            fd.close()
        }
        // This runs only after every asset is read, so each item wraps a finished detail.
        repository.audioDetails!!.forEach {
            repository.cache.add(AudioItem(0, data = it))
        }

        repository.beans?.postValue(repository.cache)

        // Replace the stored rows with the freshly read details
        repository.dao?.deleteAll()
        repository.dao?.insertAll(repository.audioDetails)
        repository.audioDetails?.clear()
        // After this, audioDetails is null until the next run gives it a new list.
        repository.audioDetails = null
        // Cancelling the scope ends its work once the rows are stored.
        scope.cancel()

    }
}
