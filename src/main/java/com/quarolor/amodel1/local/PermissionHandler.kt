/*
 * Keeps only the latest permission and listener, so a grant can be reported at once, from the
 * system dialog's result, or on return from settings. A second request replaces the first one's
 * listener.
 */
package com.quarolor.amodel1.local

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

// Asks a fragment's user for one permission and tells the listener once it is granted
class PermissionHandler {
    interface PermissionResultListener {
        fun onGranted(permissions: Array<String>, requestCode: Int)
    }

    private var permission: String? = null
    private var listener: PermissionResultListener? = null

    fun requestPermission(fragment: Fragment, requestCode: Int, permission: String, listener: PermissionResultListener?) {
        this.permission = permission
        this.listener = listener
        // Already granted: the listener fires synchronously and no dialog is shown.
        if (isGranted(fragment, permission)) listener?.onGranted(arrayOf(permission), requestCode)
        else fragment.requestPermissions(arrayOf(permission), requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray, fragment: Fragment) {
        // An empty result, as from an interrupted dialog, or any denial fires nothing; for
        // example, [DENIED] leaves the listener waiting for a later call.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            listener?.onGranted(permissions.filterNotNull().toTypedArray(), requestCode)
    }

    // Back from the settings page: granted there counts as granted here
    fun onActivityResult(fragment: Fragment, requestCode: Int) {
        // Nothing has been asked yet, so there is nothing to report.
        val asked = permission ?: return
        if (isGranted(fragment, asked)) listener?.onGranted(arrayOf(asked), requestCode)
    }

    /**
     * Needs the fragment attached, since requireContext throws otherwise.
     */
    private fun isGranted(fragment: Fragment, permission: String) =
        ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED
}
