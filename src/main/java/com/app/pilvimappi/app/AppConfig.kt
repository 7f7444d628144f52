/*
 * Holds one app-wide constant, SPLASH_TIMER, with the Long value 2000.
 */
package com.app.pilvimappi.app

class AppConfig
{
    companion object
    {
        const val SPLASH_TIMER: Long = 2000
    }
}
