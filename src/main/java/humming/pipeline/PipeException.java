/*
 * Checked, message-only exception that injector configure throws for missing, unknown or
 * out-of-range settings.
 */
package humming.pipeline;

/**
 * Thrown when a pipe is configured wrongly or fails to transport a frame.
 */
public class PipeException extends Exception {

    public PipeException(String message) {
        super(message);
    }
}
