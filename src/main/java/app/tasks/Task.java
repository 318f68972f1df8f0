/*
 * Base for named units of work that carry a repeatable flag, a run time and at most one owning
 * queue. Subclasses supply execute, and callers read or set the run time and attach the task to a
 * queue through the final accessors.
 */
package app.tasks;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Task {
  private final boolean repeatable;
  private final String name;
  /**
   * Holds -1 until setRunTime assigns a value.
   */
  private long runTime = -1;
  private TaskQueue queue;

  public Task(String name, boolean repeatable) {
    Intrinsics.checkNotNullParameter(name, "name");
    this.name = name;
    this.repeatable = repeatable;
  }

  // A task may belong to one queue only
  public final void attachToQueue(TaskQueue taskQueue) {
    Intrinsics.checkNotNullParameter(taskQueue, "queue");
    TaskQueue taskQueue2 = this.queue;
    // Attaching again to the same queue does nothing; attaching to a different queue while one is
    // set throws IllegalStateException.
    if (taskQueue2 != taskQueue) {
      if (!(taskQueue2 == null)) {
        throw new IllegalStateException("task is in multiple queues".toString());
      }
      this.queue = taskQueue;
    }
  }

  // Bit 2 of the mask selects the default value true for repeatable
  public Task(String name, boolean repeatable, int mask, DefaultConstructorMarker marker) {
    // When bit 2 is clear the given flag passes through; e.g. mask 2 yields true whatever
    // repeatable is, mask 0 keeps it.
    this(name, (mask & 2) != 0 ? true : repeatable);
  }

  public abstract long execute();

  public final String getName() {
    return this.name;
  }

  public final long getRunTime() {
    return this.runTime;
  }

  public final TaskQueue getQueue() {
    return this.queue;
  }

  public final boolean isRepeatable() {
    return this.repeatable;
  }

  public final void setRunTime(long runTime2) {
    this.runTime = runTime2;
  }

  public String toString() {
    String str = this.name;
    return str;
  }

}
