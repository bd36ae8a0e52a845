// Stand-in for the echowand library's InternalSubnet: an in-process subnet whose receive returns,
// in order, the frames given to send.
package echowand.net;

import java.util.concurrent.LinkedBlockingQueue;

public class InternalSubnet implements Subnet {

    private final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    private boolean inService = false;

    public void send(Frame frame) {
        // The frame is queued even before startService; echowand's own subnets throw
        // SubnetException when send is called while not in service.
        frames.add(frame);
    }

    public Frame receive() throws SubnetException {
        try {
            return frames.take();
        } catch (InterruptedException ex) {
            throw new SubnetException("interrupted", ex);
        }
    }

    public Node getLocalNode() {
        return getRemoteNode("local");
    }

    public Node getRemoteNode(String name) {
        return getRemoteNode(new NodeInfo(name));
    }

    public Node getRemoteNode(NodeInfo nodeInfo) {
        return new Node(nodeInfo);
    }

    public Node getGroupNode() {
        return getRemoteNode("group");
    }

    public boolean startService() {
        inService = true;
        return true;
    }

    public boolean stopService() {
        inService = false;
        return true;
    }

    public boolean isInService() {
        return inService;
    }
}
