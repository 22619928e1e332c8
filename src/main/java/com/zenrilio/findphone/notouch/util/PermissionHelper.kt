/*
 * Wraps the ContextCompat and ActivityCompat permission calls for recording audio, the camera and
 * notifications. Each has check compares the result with PERMISSION_GRANTED and comes in Activity
 * and Context forms. The request calls open the system dialog, whose answer reaches the activity's
 * onRequestPermissionsResult under the given request code. requestPermission adds a rationale step
 * and reports the path it took through PermissionCallback, and openAppSettings opens the app's
 * details page for a result.
 */
package com.zenrilio.findphone.notouch.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Permission checks and requests shared by screens and background code. The Context overloads
 * serve callers without an Activity.
 */
object PermissionHelper {

    /**
     * An Activity is a Context, so this overload gives the same result as the Context one.
     */
    fun hasRecordAudioPermission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasRecordAudioPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasCameraPermission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasNotificationPermission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasNotificationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The "package" URI with this app's package name opens this app's own details page. The result
     * comes back to the activity under requestCode.
     */
    fun openAppSettings(activity: Activity, requestCode: Int) {
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        settingsIntent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivityForResult(settingsIntent, requestCode)
    }

    /**
     * Returns at once; the grant result comes later in the activity's onRequestPermissionsResult
     * with this request code.
     */
    fun requestRecordAudioPermission(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            requestCode
        )
    }

    fun requestCameraPermission(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.CAMERA),
            requestCode
        )
    }

    /**
     * Does nothing if the permission is already granted, and then neither callback fires. When a
     * rationale is due, no request is made; the caller must request after showing it.
     */
    fun requestPermission(activity: Activity, permission: String, requestCode: Int, callback: PermissionCallback) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // This is true after the user has denied the permission without choosing not to be
            // asked again; on a first request it is false, so the system dialog opens directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onRationaleNeeded()
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
                // Called right after the request is made, before the user answers; the answer
                // itself comes only through onRequestPermissionsResult.
                callback.onPermissionRequested()
            }
        }
    }

    /**
     * Exactly one method is called per requestPermission call that finds the permission missing.
     */
    interface PermissionCallback {
        fun onRationaleNeeded()
        fun onPermissionRequested()
    }
}
