/*
 * Background thread that drives automatic scrolling for a ReadingCanvas. While the reader is live
 * and scrolling is on, it runs the canvas's line-up action under the Reader.class lock, then
 * sleeps for the configured delay. While scrolling is paused it polls every 500 ms.
 * resumeScrolling and pause only flip the volatile flag that the loop reads.
 */
package reader;

final class RepaintThread extends Thread
{
    private volatile boolean running;
    private int delay;
    private final ReadingCanvas owner;

    RepaintThread(ReadingCanvas rc)
    {
        owner = rc;
        running = false;
    }

    public final void run()
    {
        while (ReadingCanvas.getReader(owner).isLive()) {
            while (ReadingCanvas.getReader(owner).isLive() && running) {
                // The lock is the Reader class object. Each step is serialized with other holders
                // of that lock.
                synchronized (Reader.class) {
                    if (!ReadingCanvas.getPager(owner).hasMore()) {
                        // Once the pager has no more content the flag is cleared, but the action
                        // still runs this one last time.
                        running = false;
                    }
                    ReadingCanvas.getLineUpAction(owner).run();
                }
                try {
                    Thread.sleep(delay);
                }
                catch (InterruptedException ie) {
                }
            }
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException ie) {
            }
        }
    }

    public final void resumeScrolling()
    {
        running = true;
    }

    public final void pause()
    {
        running = false;
    }

    public final boolean isRunning()
    {
        return running;
    }

    static int setDelay(RepaintThread rt, int n)
    {
        return rt.delay = n;
    }

    static int getDelay(RepaintThread rt)
    {
        return rt.delay;
    }
}
