/*
 * A function object that builds a new notification-stream ToneGenerator at volume 80 of 100 each
 * time it is invoked.
 */
package com.fenritor.bluetooth.survey.ui

import android.media.AudioManager
import android.media.ToneGenerator

internal object ToneGeneratorFactory : () -> ToneGenerator {
    override fun invoke(): ToneGenerator {
        return ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
    }
}
