// Stand-in for the echowand library's IPv4 subnet: uses no network, and works as InternalSubnet.
package echowand.net;

public class Inet4Subnet extends InternalSubnet {
}
