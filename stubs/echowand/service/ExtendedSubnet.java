// Stand-in for the echowand library's ExtendedSubnet: a subnet wrapper that can find itself or a
// subnet it wraps by class.
package echowand.service;

import echowand.net.Subnet;

public interface ExtendedSubnet extends Subnet {

    <S extends Subnet> S getSubnet(Class<S> cls);
}
