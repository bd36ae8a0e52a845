/*
 * Tests Pipeline, Pipe and PipelineFrame. A Pipeline chains pipes between an input queue and an
 * output queue, starting with a Null pipe. Each Pipe has an injector and moves frames from its
 * input queue to its output queue. It moves one frame per transport call, or keeps moving them on
 * its own thread between start and stop. Frames are compared by identity throughout to show they
 * are forwarded, not copied.
 */
package humming.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import echowand.net.CommonFrame;
import echowand.net.Frame;
import echowand.net.InternalSubnet;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class PipelineTest {

    @Rule
    public Timeout timeout = Timeout.seconds(10);

    /**
     * Each frame comes from a fresh InternalSubnet. The TID only tells frames apart in printed
     * output, since the tests compare by identity.
     */
    static Frame frame(int tid) {
        InternalSubnet subnet = new InternalSubnet();
        CommonFrame commonFrame = new CommonFrame();
        commonFrame.setTID((short) tid);
        return new Frame(subnet.getRemoteNode("sender"), subnet.getRemoteNode("receiver"), commonFrame);
    }

    /**
     * Wires a Pipe straight between two queues without a Pipeline, so transport can be called step
     * by step.
     */
    private static Pipe pipe(Injector injector, PipelineQueue input, PipelineQueue output) {
        Pipe pipe = new Pipe(injector);
        pipe.setInputQueue(input);
        pipe.setOutputQueue(output);
        return pipe;
    }

    @Test
    public void framesLeaveInOrderThroughNullAndDropPipes() throws Exception {
        Pipeline pipeline = new Pipeline();
        // The description shows the Null pipe a new Pipeline already holds, with added pipes
        // placed before OUT. Rate 0.0 keeps every frame.
        pipeline.addPipe(new Pipe(InjectorTest.configured(new DropInjector(), "dropRate", "0.0")));
        assertEquals("IN -> Pipe(Null) -> Pipe(Drop{dropRate:0.0}) -> OUT", pipeline.toString());

        pipeline.start();
        Frame first = frame(1), second = frame(2);
        pipeline.enqueue(first);
        pipeline.enqueue(second);
        // dequeue blocks until a frame reaches the output queue, so no sleep is needed here.
        assertSame(first, pipeline.dequeue());
        assertSame(second, pipeline.dequeue());
        pipeline.stop();
    }

    @Test
    public void stopDiscardsQueuedFramesAndStartWorksAgain() throws Exception {
        Pipeline pipeline = new Pipeline();
        pipeline.start();
        pipeline.enqueue(frame(1));
        // Waits until frame 1 sits in the output queue, then stops with it still queued. After
        // restart, dequeue must return frame 2, so stop must have discarded frame 1.
        while (pipeline.getOutputQueue().isEmpty()) {
            Thread.sleep(10);
        }
        pipeline.stop();

        pipeline.start();
        Frame next = frame(2);
        pipeline.enqueue(next);
        assertSame(next, pipeline.dequeue());
        pipeline.stop();
    }

    @Test
    public void transportMovesOneFrameAndDropRateDecidesWhetherItArrives() throws Exception {
        PipelineQueue input = new PipelineQueue(), output = new PipelineQueue();
        Pipe keep = pipe(InjectorTest.configured(new DropInjector(), "dropRate", "0.0"), input, output);
        PipelineFrame first = new PipelineFrame(frame(1));
        input.enqueue(first);
        input.enqueue(new PipelineFrame(frame(2)));
        // One transport call moves exactly one frame. The second frame must still be in the input
        // queue afterwards.
        keep.transport();
        assertSame(first, output.dequeue());
        assertFalse(input.isEmpty());
        keep.transport();
        assertTrue(input.isEmpty());
        // Clears output, so the drop check below starts with both queues empty.
        output.dequeue();

        Pipe drop = pipe(InjectorTest.configured(new DropInjector(), "dropRate", "1.0"), input, output);
        // transport runs on the calling thread, so an empty output right after 20 calls at rate
        // 1.0 means all of them were dropped.
        for (int i = 0; i < 20; i++) {
            input.enqueue(new PipelineFrame(frame(i)));
            drop.transport();
        }
        assertTrue(output.isEmpty());
    }

    @Test
    public void delayInjectorForwardsFramesAfterItsDelay() throws Exception {
        PipelineQueue input = new PipelineQueue(), output = new PipelineQueue();
        Pipe pipe = pipe(InjectorTest.configured(new DelayInjector(), "delay", "200"), input, output);
        // start makes the pipe transport on its own thread. The blocking dequeue then measures
        // when the delayed frame arrives.
        pipe.start();
        long start = System.currentTimeMillis();
        PipelineFrame frame = new PipelineFrame(frame(1));
        input.enqueue(frame);
        assertSame(frame, output.dequeue());
        assertTrue(System.currentTimeMillis() - start >= 200);
        pipe.stop();
    }

    @Test
    public void alterOptionsReturnsNewFrameAndKeepsOldOptions() {
        // HashMap copies make the option maps mutable, since Map.of gives immutable ones.
        PipelineFrame original = new PipelineFrame(frame(1), new HashMap<>(Map.of("a", "1")));
        PipelineFrame altered = original.alterOptions(new HashMap<>(Map.of("b", "2")));
        // alterOptions returns a new PipelineFrame with the same Frame. Its options are the given
        // map in place of the old ones, not merged with them, and the original keeps its own
        // options.
        assertNotSame(original, altered);
        assertSame(original.getFrame(), altered.getFrame());
        assertEquals(Map.of("b", "2"), altered.getOptions());
        assertEquals(Map.of("a", "1"), original.getOptions());
    }
}
