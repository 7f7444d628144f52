package com.app.pilvimappi.ui.splash

/**
 * Handed to SplashView.show by the activity.
 */
data class SplashViewState(
        val todoVal: Int
)
