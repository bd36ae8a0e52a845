// Stand-in for the echowand library's CommonFrame: holds only the TID.
package echowand.net;

public class CommonFrame {

    private short tid;

    public void setTID(short tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        return "TID:" + tid;
    }
}
