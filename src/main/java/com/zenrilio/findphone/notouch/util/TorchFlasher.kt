/*
 * Blinks the camera torch by re-posting one Runnable on the main looper: each run switches the
 * torch and schedules the next step after that step's duration. flash replaces any running
 * pattern: it stops the old one, picks the durations for the code and starts from step 0. stop
 * removes the pending run and switches the torch off. One shared instance holds the application
 * context.
 */
package com.zenrilio.findphone.notouch.util

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import com.zenrilio.findphone.notouch.BaseAppl

/**
 * Blinks the camera torch in the pattern stored as "flash_code" until stop(): 1 steady blinking,
 * 2 SOS, 3 disco (fast).
 */
class TorchFlasher private constructor(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var pattern = LongArray(0)
    private var step = 0

    private val blink = object : Runnable {
        override fun run() {
            // Even steps switch the torch on, odd steps off; each lasts pattern[step] ms.
            setTorch(step % 2 == 0)
            // Posting before advancing makes the delay the current step's; with 500, 500 the torch
            // is on for 500 ms, off for 500 ms, then wraps to step 0.
            handler.postDelayed(this, pattern[step])
            step = (step + 1) % pattern.size
        }
    }

    fun flash(code: Int) {
        stop()
        pattern = when (code) {
            // Durations alternate between on and off: three short flashes, three long, three
            // short, then a 1400 ms pause before the pattern repeats; the even length keeps on and
            // off aligned across the wrap.
            2 -> longArrayOf(200, 200, 200, 200, 200, 600, 600, 200, 600, 200, 600, 600, 200, 200, 200, 200, 200, 1400)
            // 80 ms on and 80 ms off for fast blinking; any other code, including 1, uses 500 ms
            // for each.
            3 -> longArrayOf(80, 80)
            else -> longArrayOf(500, 500)
        }
        step = 0
        handler.post(blink)
    }

    fun stop() {
        handler.removeCallbacks(blink)
        setTorch(false)
    }

    private fun setTorch(on: Boolean) {
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Uses the first camera that reports a flash unit; if there is none, the call returns
            // and nothing changes.
            val cameraId = cameraManager.cameraIdList.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            } ?: return
            cameraManager.setTorchMode(cameraId, on)
        } catch (e: Exception) {
            // No camera, no flash unit or the camera is in use: the torch stays as it is.
        }
    }

    companion object {
        @Volatile
        private var instance: TorchFlasher? = null

        fun getInstance(): TorchFlasher =
            instance ?: synchronized(this) {
                // Double-checked locking: once the volatile field is set, later calls skip the
                // lock.
                instance ?: TorchFlasher(BaseAppl.getContext()?.applicationContext!!).also { instance = it }
            }
    }
}
