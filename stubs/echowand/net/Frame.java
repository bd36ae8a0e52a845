// Stand-in for the echowand library's Frame: a CommonFrame with its sender and receiver.
package echowand.net;

public class Frame {

    private final Node sender;
    private final Node receiver;
    private final CommonFrame commonFrame;

    public Frame(Node sender, Node receiver, CommonFrame commonFrame) {
        this.sender = sender;
        this.receiver = receiver;
        this.commonFrame = commonFrame;
    }

    public Node getReceiver() {
        return receiver;
    }

    @Override
    public String toString() {
        return "Frame(" + sender + " -> " + receiver + ", " + commonFrame + ")";
    }
}
