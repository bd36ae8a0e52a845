// Stand-in for the echowand library's SubnetException.
package echowand.net;

public class SubnetException extends Exception {

    public SubnetException(String message, Throwable cause) {
        super(message, cause);
    }
}
