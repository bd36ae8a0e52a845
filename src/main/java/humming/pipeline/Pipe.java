package humming.pipeline;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pipe between queues. The {@link Pipe#transport()} enqueues the first frame in
 * the inputQueue to the outputQueue. For enqueueing frames in the inputQueue to
 * the outputQueue repeatedly, you can use {@link Pipe#start()} method.
 */
public class Pipe {

    private static final Logger LOGGER = Logger.getLogger(PipelineSubnet.class.getName());
    private static final String CLASS_NAME = PipelineSubnet.class.getName();

    private PipelineQueue inputQueue;
    private PipelineQueue outputQueue;
    private Injector injector;
    private PipeThread thread;

    public Pipe(Injector injector) {
        this.injector = injector;
    }

    public Pipe() {
        injector = new NullInjector();
    }

    public PipelineQueue getInputQueue() {
        return inputQueue;
    }

    public PipelineQueue getOutputQueue() {
        return outputQueue;
    }

    public void setInputQueue(PipelineQueue inputQueue) {
        this.inputQueue = inputQueue;
    }

    public void setOutputQueue(PipelineQueue outputQueue) {
        this.outputQueue = outputQueue;
    }

    /**
     * Dequeue the first frame in inputQueue and enqueue the frame to the
     * outputQueue.
     *
     * @throws PipeException
     * @throws InterruptedException
     */
    public void transport() throws PipeException, InterruptedException {
        // Blocks in dequeue until the input queue holds a frame.
        injector.transport(inputQueue.dequeue(), outputQueue);
    }

    private class PipeThread extends Thread {

        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        public void run() {
            try {
                // A PipeException from the injector ends this loop, so the pipe stops forwarding
                // until start is called again.
                while (!cancelled) {
                    transport();
                }
            } catch (PipeException ex) {
                LOGGER.logp(Level.INFO, CLASS_NAME, "PipeThread.run", "catched", ex);
            } catch (InterruptedException ex) {
                LOGGER.logp(Level.INFO, CLASS_NAME, "PipeThread.run", "interrupted", ex);
            }
        }
    }

    /**
     * Start thread that enqueues frames in the inputQueue to the outputQueue
     * repeatedly.
     */
    public void start() {
        // The injector is started before the thread so it is ready for the first transport.
        injector.start();

        thread = new PipeThread();
        thread.start();
    }

    public void stop() {
        // Stopping the injector first means frames still scheduled on a DelayInjector timer are
        // discarded.
        injector.stop();

        // The flag ends the loop; the interrupt wakes a thread blocked in dequeue, which then
        // exits through InterruptedException.
        thread.cancel();
        thread.interrupt();
        thread = null;
    }

    @Override
    public String toString() {
        return "Pipe(" + injector + ")";
    }
}
