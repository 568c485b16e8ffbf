package me.DorleTo.UltraEconomy.base.networking;

import java.util.ArrayList;

/**
 * The servers behind the proxy.
 */
public class ServerList extends ArrayList<NServer> {
}
