/*
 * Wraps another Subnet and forwards every call to it, but on send it discards unicast frames at
 * random and can hold frames back by a fixed delay. Frames addressed to the group node are never
 * dropped and are not counted as sent. With a delay of zero the send runs on the caller's thread;
 * with a positive delay it is scheduled on a Timer, whose thread sends later and logs any
 * SubnetException instead of passing it back. startService and stopService replace and cancel that
 * timer around the wrapped subnet's own service calls, and receive is passed through unaltered.
 */
package humming.pipeline;

import echowand.net.Frame;
import echowand.net.Node;
import echowand.net.NodeInfo;
import echowand.net.Subnet;
import echowand.net.SubnetException;
import echowand.service.ExtendedSubnet;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DropSubnet implements ExtendedSubnet {

    private static final Logger LOGGER = Logger.getLogger(DropSubnet.class.getName());
    private static final String CLASS_NAME = DropSubnet.class.getName();

    private Subnet internalSubnet;
    private double dropRate;
    private long delay;
    private Timer timer;
    private Random random;
    private long sentFrameCounter;
    private long dropFrameCounter;

    public DropSubnet(Subnet internalSubnet, double dropRate, long delay) {
        this.internalSubnet = internalSubnet;
        this.dropRate = dropRate;
        this.delay = delay;
        timer = new Timer();
        random = new Random();
        sentFrameCounter = 0;
        dropFrameCounter = 0;
    }

    @Override
    public <S extends Subnet> S getSubnet(Class<S> cls) {
        // Searches this object first, then the wrapped subnet, then asks the wrapped subnet to
        // search its own layers if it is an ExtendedSubnet, so any layer of nested wrappers can be
        // reached; null when no layer matches.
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

    /**
     * count says whether this frame adds to sentFrameCounter; send passes false for multicast
     * frames, so the logged sent total covers only frames that were eligible for dropping.
     */
    private void sendFrame(final Frame frame, final boolean count) throws SubnetException {
        if (delay == 0) {
            internalSubnet.send(frame);
            if (count) {
                sentFrameCounter++;
            }
            return;
        }

        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    internalSubnet.send(frame);
                    if (count) {
                        sentFrameCounter++;
                    }
                } catch (SubnetException ex) {
                    LOGGER.logp(Level.INFO, CLASS_NAME, "TimerTask.run", "catched exception", ex);
                }
            }
        }, delay);
    }

    public void send(Frame frame) throws SubnetException {
        boolean isMulticast = frame.getReceiver().equals(getGroupNode());
        // The multicast test comes first, so group frames draw no random number; with dropRate
        // 0.2, a unicast draw of 0.15 drops the frame and 0.5 lets it through.
        if (!isMulticast && random.nextDouble() < dropRate) {
            dropFrameCounter++;
            LOGGER.logp(Level.INFO, CLASS_NAME, "send", "Drop frame: " + frame +
                    " drop(" + dropFrameCounter + ")"+
                    " sent(" + sentFrameCounter + ")"
                    );
            return;
        }
        sendFrame(frame, !isMulticast);
    }

    public synchronized Frame receive() throws SubnetException {
        return internalSubnet.receive();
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
        // A cancelled Timer cannot schedule again, so each start builds a fresh one.
        timer.cancel();
        timer = new Timer();
        return internalSubnet.startService();
    }

    public boolean stopService() throws SubnetException {
        // Frames still waiting on the timer are discarded, and its thread ends.
        timer.cancel();
        return internalSubnet.stopService();
    }

    public boolean isInService() {
        return internalSubnet.isInService();
    }
}
