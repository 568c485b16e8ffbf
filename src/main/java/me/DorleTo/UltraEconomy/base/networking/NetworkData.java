/*
 * Turns the proxy's server list into plugin-message bytes and back: BungeeNetworkManager builds it
 * and calls toBytes, SpigotNetworkManager reads it with fromBytes. Both methods must keep the same
 * field order: the target server's name, the server count, then for each server its name, host,
 * port, player count and player names. Any field added to one side must be added to the other in
 * the same place.
 */
package me.DorleTo.UltraEconomy.base.networking;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the proxy sends a server: the name the proxy knows that server by and the list of all
 * servers. Carried on the plugin-messaging channel {@link #CHANNEL}.
 */
public class NetworkData {

    /**
     * Registered on both the proxy and the server, so the two sides must use this exact name.
     */
    public static final String CHANNEL = "ultraeconomy:network";

    private final String serverName;
    private final ServerList serverList;

    public NetworkData(String serverName, ServerList serverList) {
        this.serverName = serverName;
        this.serverList = serverList;
    }

    /** The name of the server this data was sent to. */
    public String getServerName() {
        return serverName;
    }

    public ServerList getServerList() {
        return serverList;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(serverName);
            // Each count is written before its entries so fromBytes knows how many to read; two
            // servers give 2, then server one's fields, then server two's.
            out.writeInt(serverList.size());
            for (NServer server : serverList) {
                out.writeUTF(server.getName());
                out.writeUTF(server.getIp());
                out.writeInt(server.getPort());
                out.writeInt(server.getPlayers().size());
                for (String player : server.getPlayers()) {
                    out.writeUTF(player);
                }
            }
        } catch (IOException e) {
            // writeUTF throws UTFDataFormatException, an IOException, for a string over 65535
            // encoded bytes; it surfaces here unchecked.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static NetworkData fromBytes(byte[] data) throws IOException {
        // Short or cut-off input makes a read throw EOFException, which SpigotNetworkManager
        // catches and logs.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        String serverName = in.readUTF();
        ServerList servers = new ServerList();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            String ip = in.readUTF();
            int port = in.readInt();
            int playerCount = in.readInt();
            List<String> players = new ArrayList<>();
            for (int j = 0; j < playerCount; j++) {
                players.add(in.readUTF());
            }
            servers.add(new NServer(name, ip, port, players));
        }
        return new NetworkData(serverName, servers);
    }
}
