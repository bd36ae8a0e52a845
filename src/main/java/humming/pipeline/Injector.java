package humming.pipeline;

import java.util.Map;

/**
 * Base class for pipe.
 */
public abstract class Injector {

    /**
     * Prepare for transport pipe. This method is called when the pipe is
     * transitioned into running state.
     */
    public void start() {
    }

    /**
     * Stop transport pipe. This method is called when the pipe is transitioned
     * into stopped state.
     */
    public void stop() {
    }

    /**
     * Configure transport pipe. This method is called before start().
     *
     * @param config
     * @throws humming.pipeline.PipeException
     */
    public void configure(Map<String, String> config) throws PipeException {
        // The base accepts only an empty map; injectors taking keys override this.
        if (!config.isEmpty()) {
            throw new PipeException("invalid configuration");
        }
    }

    /**
     * Transport the frame from the input queue to the output queue.
     *
     * @param scheduledFrame
     * @param queue Queue where the frame is enqueued
     * @throws PipeException
     */
    public abstract void transport(PipelineFrame scheduledFrame, PipelineQueue queue) throws PipeException;

    @Override
    public String toString() {
        // Strips the Injector suffix, so DropInjector prints as Drop and NullInjector as Null.
        String name = this.getClass().getSimpleName();
        if (name.endsWith("Injector")) {
            name = name.substring(0, name.length() - "Injector".length());
        }
        return name;
    }
}
