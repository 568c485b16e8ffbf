package me.DorleTo.UltraEconomy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server with the plug-in (from plugin.yml, as the server does) in a fresh
 * folder for each test, and plays console lines on it.
 */
public abstract class ServerTest {

    @TempDir
    protected File dir;
    protected StandInServer server;

    @BeforeEach
    void startServer() throws IOException {
        prepare(new File(dir, "plugins/UltraEconomy"));
        server = StandInServer.start(dir);
    }

    @AfterEach
    void stopServer() {
        if (server != null)
            server.stop();
        server = null;
    }

    /**
     * Runs before the server starts, with the plug-in's data folder (e.g. to write mysql.json).
     */
    protected void prepare(File dataFolder) throws IOException {
    }

    /**
     * Stops the server and starts it again on the same folder.
     */
    protected void restart() {
        server.stop();
        server = StandInServer.start(dir);
    }

    /**
     * Runs the console lines and returns what they printed, colour codes removed, one string.
     */
    protected String run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines)
            out.addAll(server.run(line));
        return String.join("\n", out).replaceAll("§.", "");
    }

    /**
     * How often part occurs in text.
     */
    protected static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Registers the listener for the plug-in, on the main thread.
     */
    protected void listen(Listener listener) throws Exception {
        server.sync(() -> {
            server.getPluginManager().registerEvents(listener, server.getPlugin());
            return null;
        });
    }

    /**
     * The bank feature on with Gems as its currency and a start balance of 100.
     */
    protected void bankFeature() throws Exception {
        server.sync(() -> {
            plugin().getBankFeatureRegistry().setUsedCurrency(currency("Gems").toStored());
            plugin().getBankFeatureRegistry().setEnabled(true);
            plugin().getBankFeatureRegistry().setStartBankBalance(100);
            return null;
        });
    }

    protected UltraEconomy plugin() {
        return UltraEconomy.getInstance();
    }

    protected Account account(String name) {
        return plugin().getAccounts().name(name).orElseThrow();
    }

    protected Currency currency(String name) {
        return plugin().getCurrencies().name(name).orElseThrow();
    }

    protected double hand(String account, String currency) {
        return account(account).getBalance(currency(currency)).getOnHand();
    }
}
