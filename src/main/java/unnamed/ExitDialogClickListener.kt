package unnamed

import android.content.DialogInterface
import com.quarolor.amodel1.main.FragmentController

// The exit dialog's buttons: code 1 closes the app, code 0 keeps it open
class ExitDialogClickListener(private val code: Int, private val controller: FragmentController) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Dismissed for either code; any code but 1 keeps the app open.
        dialog?.dismiss()
        if (code == 1) controller.activity.finish()
    }
}
