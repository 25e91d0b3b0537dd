package com.quarolor.amodel1.local

import app.audio2.AudioExporter

// A share request from a row's menu: a file path, or null for the app's store link
class ShareEvent(private val exporter: AudioExporter) {
    /**
     * The path goes to the exporter unchanged, null included.
     */
    fun call(path: String?) = exporter.share(path)
}
