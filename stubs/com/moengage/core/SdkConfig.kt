// Stand-in for the analytics SDK's SdkConfig, which can't be had: one config, its log level below 5 at first.
package com.moengage.core

class SdkConfig private constructor() {

    val logConfig = LogConfig()

    class LogConfig {
        var level = 3
    }

    companion object {

        private val config = SdkConfig()

        fun getConfig(): SdkConfig = config
    }
}
