/*
 * Holds a static Stack of Runnables, exposed to the package through getTasks, and a running flag.
 * startTasks must be called before post, because tasks is null until then. stopTasks only clears
 * the flag.
 */
package reader;

import java.util.Stack;

public final class TaskQueue {

  private static Stack tasks;
  private static boolean running;
  private static Thread worker;

  public static final void post(Runnable task) {
    tasks.push(task);
  }

  public static final void startTasks() {
    worker = new EventPump();
    tasks = new Stack();
    running = true;
    worker.start();
  }

  public static final void stopTasks() {

    running = false;
  }

  static boolean isRunning() {
    return running;
  }

  /**
   *
   * @return {@link #tasks}
   */
  static Stack getTasks() {
    return tasks;
  }
}
