/*
 * Moves every frame straight to the output queue unchanged; main prints its name, which toString
 * trims to Null.
 */
package humming.pipeline;

/**
 * Pipe which does no operation.
 */
public class NullInjector extends Injector {

    @Override
    public void transport(PipelineFrame scheduledFrame, PipelineQueue queue) {
        queue.enqueue(scheduledFrame);
    }

    public static void main(String[] args) {
        System.out.println(new NullInjector().toString());
    }
}
