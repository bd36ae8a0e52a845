package humming.pipeline;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Pipe which delays frame for several milliseconds.
 */
public class DelayInjector extends Injector {

    /**
     * Starts at -1 so configure rejects a map without a delay key.
     */
    private long delay;
    private Timer timer;

    public DelayInjector() {
        delay = -1;
        // A daemon, so an injector that is never started or stopped does not keep the JVM alive.
        timer = new Timer(true);
    }

    @Override
    public void start() {
        // A cancelled Timer cannot schedule again, so each start builds a fresh one after stop
        // cancelled the last.
        timer = new Timer();
    }

    @Override
    public synchronized void stop() {
        timer.cancel();
        timer = null;
    }

    @Override
    public void configure(Map<String, String> config) throws PipeException {
        for (String key : config.keySet()) {
            switch (key) {
                case "delay":
                    delay = Long.parseLong(config.get(key));
                    break;
                default:
                    throw new PipeException("invalid key: " + key);
            }
        }

        if (delay < 0) {
            throw new PipeException("invalid delay: " + delay);
        }
    }

    @Override
    public synchronized void transport(final PipelineFrame scheduledFrame, final PipelineQueue queue) {
        // After stop the frame is discarded, like those still scheduled on the cancelled timer.
        if (timer == null) {
            return;
        }
        // The frame is enqueued on the timer thread delay ms later; 1000 gives about one second.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                queue.enqueue(scheduledFrame);
            }
        }, delay);
    }

    public String toString() {
        return super.toString() + "{" + "delay:" + delay + "}";
    }

}
