/*
 * Wraps another Subnet so that outgoing and incoming frames each pass through their own Pipeline
 * of injectors. send only enqueues into the send pipeline. Once the service starts, one thread
 * moves frames from that pipeline's output to the wrapped subnet, and another moves frames
 * received from the wrapped subnet into the receive pipeline, whose output receive blocks on.
 * stopService expects a prior successful startService, since it cancels the threads that only a
 * successful start creates. Node lookups and isInService go straight to the wrapped subnet.
 */
package humming.pipeline;

import echowand.net.Frame;
import echowand.net.Node;
import echowand.net.NodeInfo;
import echowand.net.Subnet;
import echowand.net.SubnetException;
import echowand.service.ExtendedSubnet;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PipelineSubnet implements ExtendedSubnet {

    private static final Logger LOGGER = Logger.getLogger(PipelineSubnet.class.getName());
    private static final String CLASS_NAME = PipelineSubnet.class.getName();

    private Subnet internalSubnet;
    private Pipeline receivePipeline;
    private Pipeline sendPipeline;
    private ForwardThread sendThread;
    private ForwardThread receiveThread;

    /**
     * Moves frames between a pipeline and the wrapped subnet until cancelled.
     */
    private abstract class ForwardThread extends Thread {

        private boolean cancelled = false;

        public void cancel() {
            // The interrupt wakes a thread blocked in Pipeline.dequeue or in the subnet's receive.
            cancelled = true;
            interrupt();
        }

        /**
         * One unit of transfer; run repeats it until cancelled, and either exception ends the
         * thread after it is logged.
         */
        abstract void forward() throws SubnetException, InterruptedException;

        public void run() {
            try {
                while (!cancelled) {
                    forward();
                }
            } catch (SubnetException ex) {
                LOGGER.logp(Level.INFO, CLASS_NAME, "ForwardThread.run", "catched", ex);
            } catch (InterruptedException ex) {
                LOGGER.logp(Level.INFO, CLASS_NAME, "ForwardThread.run", "interrupted", ex);
            }
        }
    }

    public PipelineSubnet(Subnet internalSubnet) {
        LOGGER.entering(CLASS_NAME, "PipelineSubnet", internalSubnet);

        this.internalSubnet = internalSubnet;
        receivePipeline = new Pipeline();
        sendPipeline = new Pipeline();

        LOGGER.exiting(CLASS_NAME, "PipelineSubnet");
    }

    @Override
    public <S extends Subnet> S getSubnet(Class<S> cls) {
        // Same search order as in DropSubnet: this object, then the wrapped subnet, then the
        // wrapped subnet's own layers, otherwise null.
        if (cls.isInstance(this)) {
            return cls.cast(this);
        } else if (cls.isInstance(internalSubnet)) {
            return cls.cast(internalSubnet);
        } else if (internalSubnet instanceof ExtendedSubnet) {
            ExtendedSubnet extendedSubnet = (ExtendedSubnet) internalSubnet;
            return extendedSubnet.getSubnet(cls);
        } else {
            return null;
        }
    }

    public Subnet getInternalSubnet() {
        return internalSubnet;
    }

    public void send(Frame frame) throws SubnetException {
        LOGGER.entering(CLASS_NAME, "send", frame);

        // Returns once the frame is queued; it reaches the wrapped subnet later on the send
        // thread, after whatever the send pipes do to it, including dropping it.
        sendPipeline.enqueue(frame);

        LOGGER.exiting(CLASS_NAME, "send");
    }

    public Frame receive() throws SubnetException {
        LOGGER.entering(CLASS_NAME, "receive");
        try {
            Frame frame = receivePipeline.dequeue();
            LOGGER.exiting(CLASS_NAME, "receive", frame);
            return frame;
        } catch (InterruptedException ex) {
            SubnetException exception = new SubnetException("catched exception", ex);
            LOGGER.throwing(CLASS_NAME, "receive", exception);
            throw exception;
        }
    }

    public Node getLocalNode() {
        return internalSubnet.getLocalNode();
    }

    public Node getRemoteNode(String name) throws SubnetException {
        return internalSubnet.getRemoteNode(name);
    }

    public Node getRemoteNode(NodeInfo nodeInfo) throws SubnetException {
        return internalSubnet.getRemoteNode(nodeInfo);
    }

    public Node getGroupNode() {
        return internalSubnet.getGroupNode();
    }

    public boolean startService() throws SubnetException {
        LOGGER.entering(CLASS_NAME, "startService");

        // Pipelines and forwarding threads start only when the wrapped subnet reports success; on
        // false nothing else is started.
        boolean result = internalSubnet.startService();

        if (result) {
            sendPipeline.start();
            receivePipeline.start();

            // Takes each frame from the end of the send pipeline and blocks while it is empty.
            sendThread = new ForwardThread() {
                void forward() throws SubnetException, InterruptedException {
                    internalSubnet.send(sendPipeline.dequeue());
                }
            };
            // Received frames enter the receive pipeline at its input, so receive sees them only
            // after every receive pipe has handled them.
            receiveThread = new ForwardThread() {
                void forward() throws SubnetException {
                    receivePipeline.enqueue(internalSubnet.receive());
                }
            };
            sendThread.start();
            receiveThread.start();
        }

        LOGGER.exiting(CLASS_NAME, "startService", result);
        return result;
    }

    public boolean stopService() throws SubnetException {
        LOGGER.entering(CLASS_NAME, "stopService");

        // Forwarders are cancelled first, then the pipelines stop and clear their queues, and the
        // wrapped subnet stops last.
        sendThread.cancel();
        receiveThread.cancel();
        sendPipeline.stop();
        receivePipeline.stop();

        boolean result = internalSubnet.stopService();

        LOGGER.exiting(CLASS_NAME, "stopService", result);
        return result;
    }

    public boolean isInService() {
        return internalSubnet.isInService();
    }
}
