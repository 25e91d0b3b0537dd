package app.audio

import androidx.appcompat.view.menu.MenuPopupHelper
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

// Shows a row's menu; run on the main thread
class PopupMenuTask(private val menu: Ref.ObjectRef<MenuPopupHelper>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The helper is read when the task runs, not when it is made.
        menu.element.show()
    }
}
