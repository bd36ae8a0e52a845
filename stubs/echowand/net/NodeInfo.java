// Stand-in for the echowand library's NodeInfo: a node's name, equal by value.
package echowand.net;

public record NodeInfo(String name) {

    @Override
    public String toString() {
        return name;
    }
}
