/*
 * An IP string and port; copy returns a new instance, so getPeer's copies don't share the address.
 */
package app.core;

import java.io.Serializable;

public class NetworkAddress implements Serializable, Cloneable {
    public String ip = "";
    public int port = 0;

    public NetworkAddress copy() {
        NetworkAddress ret = new NetworkAddress();
        ret.ip = ip;
        ret.port = port;
        return ret;
    }
}
