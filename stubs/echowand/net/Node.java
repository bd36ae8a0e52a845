// Stand-in for the echowand library's Node: the same node asked for twice is equal.
package echowand.net;

public record Node(NodeInfo nodeInfo) {

    @Override
    public String toString() {
        return nodeInfo.toString();
    }
}
