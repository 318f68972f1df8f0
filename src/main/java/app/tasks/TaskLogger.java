/*
 * Writes task events at FINE level through the task runner's logger, and turns nanosecond
 * durations into short rounded strings.
 */
package app.tasks;

import java.util.logging.Logger;

public final class TaskLogger {

  public static final void log(Task task, TaskQueue taskQueue, String str) {
    writeLog(task, taskQueue, str);
  }

  private static final void writeLog(Task task, TaskQueue taskQueue, String str) {
    Logger logger = TaskRunner.Companion.getLogger();
    String str2 = String.format("%-22s", str);
    logger.fine(taskQueue.getName() + " " + str2 + ": " + task.getName());
  }

  // Rounds a duration in nanoseconds to s, ms or µs, padded to six characters
  public static final String formatDuration(long j) {
    String str;
    // Negative values round away from zero; e.g. -1,500,000 gives (-1,500,000 - 500,000) /
    // 1,000,000 = -2 ms.
    if (j <= -999500000) {
      str = (j - 500000000) / 1000000000 + " s ";
    } else if (j <= -999500) {
      str = (j - 500000) / 1000000 + " ms";
    } else if (j <= 0) {
      str = (j - 500) / 1000 + " µs";
    } else if (j < 999500) {
      str = (j + 500) / 1000 + " µs";
    } else if (j < 999500000) {
      str = (j + 500000) / 1000000 + " ms";
    } else {
      str = (j + 500000000) / 1000000000 + " s ";
    }
    return String.format("%6s", str);
  }

}
