/*
 * Pairs a Frame with a map of string options as it travels through a pipeline. The options are
 * copied when passed in and when returned by getOptions, so alterOptions yields a new wrapper
 * around the same frame instead of changing this one.
 */
package humming.pipeline;

import echowand.net.Frame;

import java.util.HashMap;
import java.util.Set;

public class PipelineFrame {

    private Frame frame;
    private HashMap<String, String> options;

    PipelineFrame(Frame frame) {
        this.frame = frame;
        this.options = new HashMap();
    }

    PipelineFrame(Frame frame, HashMap<String, String> options) {
        this.frame = frame;
        this.options = new HashMap(options);
    }

    public Frame getFrame() {
        return frame;
    }

    public Set<String> getOptionsKeySet() {
        return options.keySet();
    }

    public String getOptionsValue(String key) {
        return options.get(key);
    }

    public HashMap<String, String> getOptions() {
        return new HashMap(options);
    }

    public PipelineFrame alterOptions(HashMap<String, String> options) {
        return new PipelineFrame(this.frame, options);
    }

    public String toString() {
        return "PipelineFrame(" + frame.toString() + ", " + options + ")";
    }
}
