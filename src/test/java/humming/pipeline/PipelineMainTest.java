/*
 * Runs the Pipeline demo main in a child JVM with the same classpath. stdout goes to a temp file
 * and stderr is discarded. The test checks the pipeline description, that at least one frame
 * reached OUT, and that the process ended by itself with status 0.
 */
package humming.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class PipelineMainTest {

    @Test
    public void demoStreamsFramesAndExitsByItself() throws Exception {
        File output = File.createTempFile("pipeline-demo", ".out");
        output.deleteOnExit();
        // A separate process lets the test watch the demo exit without ending the test JVM.
        Process process = new ProcessBuilder(
                System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "humming.pipeline.Pipeline")
                .redirectOutput(output)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        // waitFor gives false if the demo still runs after 60 s. destroyForcibly then kills it so
        // it cannot outlive the test; it has no effect on a process that already ended.
        boolean exited = process.waitFor(60, TimeUnit.SECONDS);
        process.destroyForcibly();

        String printed = Files.readString(output.toPath());
        // The first printed line describes the chain: the Null pipe a new Pipeline starts with,
        // then a Drop pipe at rate 0.1.
        assertTrue(printed.startsWith("IN -> Pipe(Null) -> Pipe(Drop{dropRate:0.1}) -> OUT\n"));
        assertTrue(printed.contains("\nOUT: Frame("));
        // Checked before exitValue, which throws if the killed process has not yet terminated, so
        // a hang fails with this message.
        assertTrue("the demo did not exit by itself", exited);
        assertEquals(0, process.exitValue());
    }
}
