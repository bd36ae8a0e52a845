/*
 * Passes each frame handed to a pipe on to its output queue, or discards it at random, with the
 * discard probability set by configure under the key dropRate. transport is synchronized, so the
 * shared Random and both counters change for one frame at a time. Each drop is logged with the
 * running totals of dropped and sent frames.
 */
package humming.pipeline;

import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pipe which drops frame probabilistically.
 */
public class DropInjector extends Injector {

    private static final Logger LOGGER = Logger.getLogger(DropInjector.class.getName());
    private static final String CLASS_NAME = DropInjector.class.getName();

    private double dropRate;
    private Random random;
    private long sentFrameCounter;
    private long droppedFrameCounter;

    public DropInjector() {
        // The -1 fails the range check in configure, so a config without a dropRate key is
        // rejected.
        dropRate = -1;
        random = new Random();
        sentFrameCounter = 0;
        droppedFrameCounter = 0;
    }

    @Override
    public void configure(Map<String, String> config) throws PipeException {
        for (String key : config.keySet()) {
            switch (key) {
                case "dropRate":
                    dropRate = Double.parseDouble(config.get(key));
                    break;
                default:
                    throw new PipeException("invalid key: " + key);
            }
        }

        if (dropRate > 1.0 || dropRate < 0.0) {
            throw new PipeException("invalid dropRate: " + dropRate);
        }
    }

    @Override
    public synchronized void transport(PipelineFrame scheduledFrame, PipelineQueue queue) {
        // nextDouble lies in [0, 1), so a dropRate of 0 never drops and 1.0 always drops; with
        // 0.1, a draw of 0.05 drops the frame and 0.4 passes it.
        if (random.nextDouble() >= dropRate) {
            sentFrameCounter++;

            queue.enqueue(scheduledFrame);
        } else {
            droppedFrameCounter++;
            LOGGER.logp(Level.INFO, CLASS_NAME, "transport", "Drop frame: " + scheduledFrame
                    + " dropped(" + droppedFrameCounter + ")"
                    + " sent(" + sentFrameCounter + ")"
            );
        }
    }

    @Override
    public String toString() {
        return super.toString() + "{" + "dropRate:" + dropRate + "}";
    }

}
