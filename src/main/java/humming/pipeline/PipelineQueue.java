/*
 * Blocking FIFO of pipeline frames: dequeue waits on this object's monitor while the list is
 * empty, and each enqueue wakes all waiters.
 */
package humming.pipeline;

import java.util.LinkedList;

/**
 * Queue consisting of a linked list.
 */
public class PipelineQueue {

    private LinkedList<PipelineFrame> list;

    public PipelineQueue() {
        list = new LinkedList();
    }

    synchronized public void enqueue(PipelineFrame scheduledFrame) {
        list.add(scheduledFrame);
        notifyAll();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    synchronized public PipelineFrame dequeue() throws InterruptedException {
        // A loop rather than an if, because another woken consumer may take the frame first.
        while (list.isEmpty()) {
            wait();
        }
        return list.pop();
    }

    synchronized public void clear() {
        list.clear();
    }
}
