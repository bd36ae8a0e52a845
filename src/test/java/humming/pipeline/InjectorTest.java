/*
 * Tests the injectors' names, toString and configure. configure takes a map of setting name to
 * string value. It must reject a missing required key, a key the injector does not know, and a
 * value out of range. Accepted values are printed back as given.
 */
package humming.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import org.junit.Test;

public class InjectorTest {

    /**
     * Returns the injector typed as its own subclass, so a test can configure it and check
     * toString in one expression.
     */
    static <I extends Injector> I configured(I injector, String key, String value) throws PipeException {
        injector.configure(Map.of(key, value));
        return injector;
    }

    @Test
    public void nameDropsInjectorSuffixAndShowsSetting() throws PipeException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints the injector's name. stdout is swapped for an autoflushing stream and
        // restored in finally, so later tests print normally even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            NullInjector.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The name is the class name without its Injector suffix. Once configured, the settings
        // follow in braces as key:value, with the value text kept as given ("0.1", "1000").
        assertEquals("Null", printed.toString().trim());
        assertEquals("Drop{dropRate:0.1}", configured(new DropInjector(), "dropRate", "0.1").toString());
        assertEquals("Delay{delay:1000}", configured(new DelayInjector(), "delay", "1000").toString());
    }

    @Test
    public void configureAcceptsRangeAndRejectsMissingOutOfRangeOrUnknownKeys() throws PipeException {
        new NullInjector().configure(Map.of());
        // Both ends of the drop rate range, 0 and 1, must be accepted, and so must a delay of 0.
        configured(new DropInjector(), "dropRate", "0");
        configured(new DropInjector(), "dropRate", "1");
        configured(new DelayInjector(), "delay", "0");

        // A key that another injector accepts still fails here. Each injector rejects every key
        // but its own.
        assertThrows(PipeException.class, () -> configured(new NullInjector(), "delay", "1"));
        assertThrows(PipeException.class, () -> new DropInjector().configure(Map.of()));
        assertThrows(PipeException.class, () -> configured(new DropInjector(), "dropRate", "1.5"));
        assertThrows(PipeException.class, () -> configured(new DropInjector(), "dropRate", "-0.1"));
        assertThrows(PipeException.class, () -> configured(new DropInjector(), "delay", "0.5"));
        assertThrows(PipeException.class, () -> new DelayInjector().configure(Map.of()));
        assertThrows(PipeException.class, () -> configured(new DelayInjector(), "delay", "-1"));
        assertThrows(PipeException.class, () -> configured(new DelayInjector(), "dropRate", "10"));
    }
}
