package com.priteren.junior

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start (see README): not a test of the default run, whose class names end in Test. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        // Prints which activity the launcher intent opened, for a manual run.
        println("Showing: " + launchApp().javaClass.name)
    }
}
