// Stand-in for the echowand library's Subnet: only the members this project calls.
package echowand.net;

public interface Subnet {

    void send(Frame frame) throws SubnetException;

    Frame receive() throws SubnetException;

    Node getLocalNode();

    Node getRemoteNode(String name) throws SubnetException;

    Node getRemoteNode(NodeInfo nodeInfo) throws SubnetException;

    Node getGroupNode();

    boolean startService() throws SubnetException;

    boolean stopService() throws SubnetException;

    boolean isInService();
}
