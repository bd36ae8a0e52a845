/*
 * Tests PipelineSubnet wrapped around an InternalSubnet. Sent frames must pass through the
 * pipeline to the inner subnet and come back by receive in send order. Every thread that
 * startService created must end after stopService.
 */
package humming.pipeline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import echowand.net.Frame;
import echowand.net.InternalSubnet;
import java.util.HashSet;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class PipelineSubnetTest {

    @Rule
    public Timeout timeout = Timeout.seconds(10);

    @Test
    public void sentFramesComeBackInOrderAndThreadsEndOnStop() throws Exception {
        InternalSubnet internal = new InternalSubnet();
        PipelineSubnet subnet = new PipelineSubnet(internal);
        assertSame(internal, subnet.getSubnet(InternalSubnet.class));

        // The thread snapshot taken before startService lets the set difference below hold only
        // the threads started meanwhile. That is mostly the service's threads.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertTrue(subnet.startService());
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        Frame first = PipelineTest.frame(1), second = PipelineTest.frame(2);
        subnet.send(first);
        subnet.send(second);
        // Identity checks show the same Frame objects come back, in the order they were sent.
        assertSame(first, subnet.receive());
        assertSame(second, subnet.receive());

        subnet.stopService();
        for (Thread thread : started) {
            // Each thread gets up to 5 s to finish after stopService before the test calls it
            // still running.
            thread.join(5000);
            assertFalse(thread.getName() + " still runs", thread.isAlive());
        }
    }
}
