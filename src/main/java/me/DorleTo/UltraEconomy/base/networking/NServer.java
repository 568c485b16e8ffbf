package me.DorleTo.UltraEconomy.base.networking;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One server behind the proxy, as the proxy reported it: name, address and the names of the
 * players on it.
 */
public class NServer {

    private final String name;
    private final String ip;
    private final int port;
    private final List<String> players;

    public NServer(String name, String ip, int port, List<String> players) {
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.players = players;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public Collection<String> getPlayers() {
        return Collections.unmodifiableList(players);
    }
}
