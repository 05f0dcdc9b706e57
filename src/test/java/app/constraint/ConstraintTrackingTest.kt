/*
 * Checks the tag's WorkManager prefix and that each future extension completes a fresh
 * SettableFuture with the matching worker result.
 */
package app.constraint

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture
import org.junit.Assert.assertEquals
import org.junit.Test

class ConstraintTrackingTest {
    @Test
    fun tagCarriesWorkManagerPrefix() {
        // Logger.tagWithPrefix prepends WM- to the name given in the main code.
        assertEquals("WM-ConstraintTrkngWrkr", getTag())
    }

    @Test
    fun futureSetToFailureOrRetry() {
        val failed = SettableFuture.create<ListenableWorker.Result>()
        val retried = SettableFuture.create<ListenableWorker.Result>()

        failed.setFutureFailed()
        retried.setFutureRetry()

        // get returns at once because set has already completed each future.
        assertEquals(ListenableWorker.Result.failure(), failed.get())
        assertEquals(ListenableWorker.Result.retry(), retried.get())
    }
}
