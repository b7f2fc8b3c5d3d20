package app.schedule

import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import androidx.work.RunnableScheduler
import java.util.concurrent.TimeUnit

/**
 * Hands a work token to the launcher once a timeout has passed,
 * unless the pending call is cancelled first.
 *
 * @param timeoutInMillis delay before the launcher is called
 */
class DelayedLauncher @JvmOverloads constructor(
  private val runnableScheduler: RunnableScheduler,
  private val launcher: WorkLauncher,
  private val timeoutInMillis: Long = TimeUnit.MINUTES.toMillis(90)
) {
  private val lock = Any()
  /**
   * At most one runnable per token; scheduling a token again replaces its entry.
   */
  private val scheduled = mutableMapOf<StartStopToken, Runnable>()

  /**
   * Cancels the pending launcher call if one is scheduled
   * @param token token for the work
   */
  fun cancel(token: StartStopToken) {
    // Removed under the lock, so a runnable is unscheduled at most once.
    val runnable = synchronized(lock) { scheduled.remove(token) }
    // Unscheduling happens outside the lock.
    runnable?.let { runnableScheduler.cancel(it) }
  }

  /**
   * Schedule the launcher call after the timeout
   * @param token work token
   */
  fun schedule(token: StartStopToken) {
    val runnable = Runnable { launchToken(token) }
    // Registered before being handed to the scheduler, so an immediate cancel can still find it.
    synchronized(lock) { scheduled.put(token, runnable) }
    runnableScheduler.scheduleWithDelay(timeoutInMillis, runnable)
  }

  private fun launchToken(token: StartStopToken) {
    // 3 is the reason code handed to the launcher
    launcher.stopWork(token, 3)
  }
}
