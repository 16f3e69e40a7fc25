/*
 * Each call creates a new ToneGenerator on the notification stream at volume 80, on its 0 to 100
 * scale.
 */
package com.fenritor.bluetooth.survey.ui

import android.media.AudioManager
import android.media.ToneGenerator

/**
 * 提示音生成器创建策略。
 */
internal object PhotogrammetryToneGeneratorFactory : () -> ToneGenerator {
    override fun invoke(): ToneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
}
