/*
 * Chains pipes between queues so that a frame enqueued at the input passes through each pipe's
 * injector, in list order, before it can be dequeued at the output. The constructor builds one
 * pass-through pipe from the input queue to the output queue. addPipe splices each new pipe in
 * just before the output, so the input and output queues stay fixed while intermediate queues are
 * added. start launches every pipe's thread, and stop halts them and then empties every queue,
 * including those created by addPipe.
 */
package humming.pipeline;

import echowand.net.CommonFrame;
import echowand.net.Frame;
import echowand.net.InternalSubnet;
import echowand.net.Node;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pipeline is a queue for frames. You can add multiple pipes to the chain of
 * pipes in this class.
 */
public class Pipeline {

    private static final Logger LOGGER = Logger.getLogger(Pipeline.class.getName());
    private static final String CLASS_NAME = Pipeline.class.getName();

    private PipelineQueue inputQueue;
    private PipelineQueue outputQueue;
    private LinkedList<Pipe> pipeList;
    private LinkedList<PipelineQueue> queues;

    /**
     * Blocks until a frame reaches the output queue and returns only the Frame, dropping its
     * options; a caller blocked here holds this pipeline's lock, so other dequeue callers wait for
     * it.
     */
    public synchronized Frame dequeue() throws InterruptedException {
        LOGGER.entering(CLASS_NAME, "dequeue");

        PipelineFrame pipelineFrame = outputQueue.dequeue();

        LOGGER.exiting(CLASS_NAME, "dequeue", pipelineFrame.getFrame());
        return pipelineFrame.getFrame();
    }

    /**
     * Every queue made here is recorded in queues so that stop can clear it.
     */
    private PipelineQueue newPipelineQueue() {
        final PipelineQueue queue = new PipelineQueue();
        queues.add(queue);
        return queue;
    }

    /**
     * Pipeline constructor.
     */
    public Pipeline() {
        queues = new LinkedList();
        this.inputQueue = newPipelineQueue();
        this.outputQueue = newPipelineQueue();

        Pipe pipe = new Pipe();
        pipe.setInputQueue(this.inputQueue);
        pipe.setOutputQueue(this.outputQueue);

        pipeList = new LinkedList();
        pipeList.add(pipe);
    }

    public PipelineQueue getInputQueue() {
        return inputQueue;
    }

    public PipelineQueue getOutputQueue() {
        return outputQueue;
    }

    /**
     * Example: from IN -> Null -> OUT, adding a Drop pipe gives IN -> Null -> q1 -> Drop -> OUT,
     * and a later Delay pipe gives IN -> Null -> q1 -> Drop -> q2 -> Delay -> OUT.
     */
    public void addPipe(Pipe pipe) {
        // last pipe
        Pipe lastPipe = pipeList.getLast();

        // output of new pipe is the output of last pipe
        pipe.setOutputQueue(lastPipe.getOutputQueue());

        // new queue
        PipelineQueue queue = newPipelineQueue();

        // input of new pipe is the queue, and output of last pipe is the queue.
        lastPipe.setOutputQueue(queue);
        pipe.setInputQueue(queue);

        // append the new pipe
        pipeList.addLast(pipe);
    }

    public void enqueue(Frame frame) {
        LOGGER.entering(CLASS_NAME, "enqueue", frame);

        // A frame enters with an empty options map.
        inputQueue.enqueue(new PipelineFrame(frame));

        LOGGER.exiting(CLASS_NAME, "enqueue");
    }

    public void start() {
        for (Pipe pipe : pipeList) {
            pipe.start();
        }
    }

    public void stop() {
        for (Pipe pipe : pipeList) {
            pipe.stop();
        }

        // Clearing follows the pipe stops, discarding frames left between stages so that a later
        // start does not deliver them.
        for (PipelineQueue queue : queues) {
            queue.clear();
        }
    }

    @Override
    public String toString() {
        // Example: for the pipeline built in main this yields IN -> Pipe(Null) ->
        // Pipe(Drop{dropRate:0.1}) -> OUT.
        StringBuilder builder = new StringBuilder();
        builder.append("IN");

        for (Pipe pipe : pipeList) {
            builder.append(" -> ");
            builder.append(pipe.toString());
        }

        builder.append(" -> ");
        builder.append("OUT");

        return builder.toString();
    }

    /**
     * Feeds numbered frames into a pipeline at fixed intervals while a second thread prints
     * whatever comes out, so dropped frames show up as gaps in the printed TIDs.
     */
    public static void main(String[] argv) throws PipeException, InterruptedException {
        final Pipeline pipeline = new Pipeline();

        Injector injector;

        injector = new DropInjector();
        HashMap<String, String> config = new HashMap();
        config.put("dropRate", "0.1");
        injector.configure(config);
        pipeline.addPipe(new Pipe(injector));

        injector = new DelayInjector();
        config = new HashMap();
        config.put("delay", "1000");
        injector.configure(config);

        System.out.println(pipeline);

        pipeline.start();

        Thread th = new Thread() {
            public void run() {
                while (true) {
                    try {
                        System.out.println("OUT: " + pipeline.dequeue());
                    } catch (InterruptedException ex) {
                        Logger.getLogger(Pipeline.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        };
        // A daemon, because its loop never ends and must not keep the JVM alive after main
        // returns.
        th.setDaemon(true);
        th.start();

        InternalSubnet subnet = new InternalSubnet();
        Node sender = subnet.getRemoteNode("sender");
        Node receiver = subnet.getRemoteNode("receiver");

        // 200 frames at 100 ms apart run for about 20 seconds, and each frame gets the next TID.
        short tid = 0;
        for (int i = 0; i < 200; i++) {
            CommonFrame commonFrame = new CommonFrame();
            commonFrame.setTID(tid++);
            Frame frame = new Frame(sender, receiver, commonFrame);
            System.out.println("IN: " + frame);
            pipeline.enqueue(frame);
            Thread.sleep(100);
        }

        pipeline.stop();
    }
}
