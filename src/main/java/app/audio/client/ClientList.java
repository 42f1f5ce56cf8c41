/*
 * Holds this device's own config and its peers' configs, keyed by ip string, and answers lookups
 * that treat this device's ip like any stored key. Reads and writes of the own config go through
 * getPeer.
 */
package app.audio.client;

import android.util.Log;

import app.core.ClientConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientList  {

    /**
     * Keyed by ip, the same string that the lookups compare against myself.ip.
     */
    public final Map<String, ClientConfig> clients = new ConcurrentHashMap<>();
    public ClientConfig myself;

    public ClientList() {
        myself = new ClientConfig();
    }

    public boolean contains(String uuid){
        // This device's ip counts as contained even though myself is never put in the map.
        if (myself.ip.equals(uuid)) {return true; }
        return clients.containsKey(uuid);
    }

    public ClientConfig getClient(String uuid) throws ClientException {
        if (this.contains(uuid)) {
            // The own config wins when its ip is also a stored key.
            if (myself.ip.equals(uuid)) {
                return getMyself();
            }
            return clients.get(uuid).getPeer();
        }else{
            throw new ClientException("Not found+ " + uuid);
        }
    }

    public boolean isMyself(ClientConfig config) {
        if (config.ip.equals(myself.ip) == true) {
            Log.d("ClientLIst", "update myself via update...");
            return true;
        }
        return false;
    }

    /**
     * The new map holds the same config objects, so later puts and removes on the list do not
     * affect it.
     */
    public Map<String, ClientConfig> copyClients() {
        Map<String, ClientConfig> c = new ConcurrentHashMap<>();
        c.putAll(clients);
        return c;
    }

    public ClientConfig getMyself(){
        return this.myself.getPeer();
    }

    public void setMyself(ClientConfig newMyself){
        this.myself = newMyself.getPeer();
    }

    public int countClients() {
        Log.d("ClientLIst", "Number of clients: " + this.clients.size());
        Log.d("ClientLIst", this.clients.toString());
        return clients.size();
    }

    public ClientConfig getClientCopy(String uuid) throws ClientException{
        ClientConfig c = null;
        // Unlike getClient, a stored entry wins over the own config when both share an ip.
        if (clients.containsKey(uuid)) {
            c = clients.get(uuid);
        }
        else if (myself.ip.equals(uuid)) {
            c = myself;
        }else{
            Log.e("ClientLIst", "getCopyOfClientConfig uuid: '" + uuid + "' did not exists");
            throw new ClientException("getCopyOfClientConfig uuid: '" + uuid + "' did not exists");
        }
        return c.getPeer();
    }


}
