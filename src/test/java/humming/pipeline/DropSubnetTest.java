/*
 * Tests DropSubnet, which wraps an echowand subnet with a drop rate and a delay the tests treat as
 * milliseconds. Frames go through the wrapper's send to the wrapped subnet, and receive reads them
 * back. Only unicast frames are dropped; group frames always pass. getSubnet searches a chain of
 * wrappers by class. These stub subnets loop frames back in memory, so no network is needed.
 */
package humming.pipeline;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import echowand.net.CommonFrame;
import echowand.net.Frame;
import echowand.net.Inet4Subnet;
import echowand.net.InternalSubnet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class DropSubnetTest {

    /**
     * Receive blocks until a frame arrives, so a frame lost by mistake would otherwise hang the
     * test instead of failing it.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(10);

    @Test
    public void dropsUnicastFramesButNotGroupFrames() throws Exception {
        Inet4Subnet inet = new Inet4Subnet();
        // A rate of 1.0 must drop every unicast frame. The group frame sent after it must still
        // pass, so receiving the group frame first shows the unicast one never reached inet.
        DropSubnet subnet = new DropSubnet(inet, 1.0, 0);
        Frame unicast = new Frame(subnet.getLocalNode(), subnet.getRemoteNode("peer"), new CommonFrame());
        // Addressed to the wrapped subnet's group node, which the wrapper must recognise and never
        // drop.
        Frame group = new Frame(subnet.getLocalNode(), inet.getGroupNode(), new CommonFrame());
        subnet.send(unicast);
        subnet.send(group);
        assertSame(group, subnet.receive());
    }

    @Test
    public void sendsOverASubnetThatIsNotIPv4() throws Exception {
        // The wrapper must accept any Subnet, not only an Inet4Subnet. With rate 0.0 the frame
        // must pass unchanged.
        DropSubnet subnet = new DropSubnet(new InternalSubnet(), 0.0, 0);
        Frame frame = new Frame(subnet.getLocalNode(), subnet.getRemoteNode("peer"), new CommonFrame());
        subnet.send(frame);
        assertSame(frame, subnet.receive());
    }

    @Test
    public void delayedFrameReachesWrappedSubnetAfterDelay() throws Exception {
        Inet4Subnet inet = new Inet4Subnet();
        DropSubnet subnet = new DropSubnet(inet, 0.0, 200);
        Frame frame = new Frame(subnet.getLocalNode(), subnet.getRemoteNode("peer"), new CommonFrame());
        long start = System.currentTimeMillis();
        subnet.send(frame);
        // Reading inet directly shows the frame reached the wrapped subnet. take blocks until it
        // arrives, so the elapsed time covers the 200 ms whether send waits itself or hands the
        // frame off later.
        assertSame(frame, inet.receive());
        assertTrue(System.currentTimeMillis() - start >= 200);
    }

    @Test
    public void getSubnetSearchesThisWrapperThenDownTheChain() {
        Inet4Subnet inet = new Inet4Subnet();
        DropSubnet inner = new DropSubnet(inet, 0, 0);
        DropSubnet outer = new DropSubnet(inner, 0, 0);
        // getSubnet answers with the wrapper itself when its class matches, and otherwise asks the
        // wrapped subnet. A class found nowhere in the chain gives null.
        assertSame(outer, outer.getSubnet(DropSubnet.class));
        assertSame(inet, inner.getSubnet(Inet4Subnet.class));
        assertSame(inet, outer.getSubnet(Inet4Subnet.class));
        assertNull(outer.getSubnet(PipelineSubnet.class));
    }
}
