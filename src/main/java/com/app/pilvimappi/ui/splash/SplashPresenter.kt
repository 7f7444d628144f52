/*
 * Decides where the splash screen leads. On first attach it asks the view for an
 * AppConfig.SPLASH_TIMER delay; when the delay ends it checks the stored token, opens a screen and
 * finishes.
 */
package com.app.pilvimappi.ui.splash

import com.app.pilvimappi.app.AppConfig
import com.app.pilvimappi.repo.AuthRepo

class SplashPresenter : SplashContract.Presenter() {

    private var justCreated = true
    private var authRepo: AuthRepo = AuthRepo()

    override fun onViewAttached() {
        // The flag starts the splash delay only on the first attach, not on every later reattach.
        if (justCreated) {
            justCreated = false
            onView { it.startCounter(AppConfig.SPLASH_TIMER) }
        }
    }

    override fun onDestroy() {
        // Cancels the pending delay so the counter task doesn't run after destroy.
        onView { it.removeTimer() }
        super.onDestroy()
    }

    override fun onCounterFinished() {
        onView {
            // Only a null token leads to registration; any non-null token, even an empty one,
            // opens the main screen.
            if (authRepo.retrieveToken() == null) {
                it.openRegisterActivity()
            } else {
                it.openMainActivity()
            }
            // Finishing after the new activity starts keeps the splash out of the back stack.
            it.finish()
        }
    }

}
