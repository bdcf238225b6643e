/*
 * Runs queued Runnables on this thread until TaskQueue stops running, draining the queue and then
 * sleeping 200 ms between checks.
 */
package reader;

final class EventPump extends Thread
{
    public final void run()
    {
        while (TaskQueue.isRunning()) {
            while (!TaskQueue.getTasks().empty()) {
                ((Runnable)TaskQueue.getTasks().pop()).run();
            }
            try {
                Thread.sleep(200L);
            }
            catch (InterruptedException ie) {
            }
        }
    }
}
