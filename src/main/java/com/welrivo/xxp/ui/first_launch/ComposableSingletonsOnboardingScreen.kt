/*
 * Maps a pager page index to its onboarding page composable, so a pager can pass this lambda as
 * its page content.
 */
package com.welrivo.xxp.ui.first_launch

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

/**
 * Holding the pager lambda in an object keeps one instance, so recompositions reuse it.
 */
internal object ComposableSingletonsOnboardingScreen {
    // Onboarding pager content: pages 0..3, anything else renders nothing
    internal val onboardingPage: @Composable PagerScope.(Int) -> Unit = { index: Int ->
        when (index) {
            // The index is the pager's page number, so all four pages have content only when the
            // pager has exactly four pages.
            0 -> {
                PageOne()
            }
            1 -> {
                PageTwo()
            }
            2 -> {
                PageThree()
            }
            3 -> {
                PageFour()
            }
        }
    }
}
