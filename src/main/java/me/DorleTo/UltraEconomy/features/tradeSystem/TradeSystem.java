/*
 * Turns two players' wish to trade into a pending request, and a pending request into a Trade or a
 * refusal. Requests from command and click engagement both enter createRequest, which checks them,
 * notifies both players and stores a TradeRequest in the shared requests list. The receiver
 * answers through a clickable message that runs /trade-accept or /trade-decline, which
 * respondToRequest intercepts and matches against that list. A decline puts the sender's UUID into
 * requesterList for a minute, and a quitting player has every request they are part of removed.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.reflection.titleAndActionbar.Title;
import me.DorleTo.UltraEconomy.base.registry.RegistrationChoice;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class TradeSystem implements Listener {

    private final UltraEconomy plugin;
    private final TradeSystemRegistry registry;
    /**
     * Pending requests in creation order; a request leaves the list when it is accepted, declined,
     * or when either of its players quits.
     */
    private final List<TradeRequest> requests;
    /**
     * UUIDs of senders whose last request was declined; while a UUID is present, createRequest
     * refuses that sender.
     */
    private ArrayList<UUID> requesterList;

    public TradeSystem(UltraEconomy plugin){
        this.plugin = plugin;
        this.registry = plugin.getRegistry().register(TradeSystemRegistry.class, RegistrationChoice.LOCAL);
        this.requests = new ArrayList<>();
        this.requesterList = new ArrayList<>();
        // Both engagement hooks get a registry getter as their enabled check and forward the two
        // players to createRequest.
        new CommandTradeEngagement(plugin, registry::isTradeCommandEnabled) {
            @Override
            public void engage(Player sender, Player receiver) {
                TradeSystem.this.createRequest(sender, receiver);
            }
        };
        new ClickTradeEngagement(plugin, registry::isClickToTradeEnabled) {
            @Override
            public void engage(Player sender, Player receiver) {
                TradeSystem.this.createRequest(sender, receiver);
            }
        };
        // Registration is what lets leave and respondToRequest receive quit and command events.
        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    private static final Phrase CREATE_REQUEST_YOURSELF = Phrase.create("TradeSystem.createRequest.yourself", "You cannot trade with **yourself**", Colors.GRAY, Colors.RED);
    private static final Phrase CREATE_REQUEST_PENDING_WITH = Phrase.create("TradeSystem.createRequest.pendingWith", "You already have a pending request with **%receiver%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CREATE_REQUEST_WAIT = Phrase.create("TradeSystem.createRequest.wait", "You need to wait at least one minute before sending a new request", Colors.GRAY);
    private static final Phrase CREATE_REQUEST_ACCEPT = Phrase.create("TradeSystem.createRequest.accept", "%a%Accept");
    private static final Phrase CREATE_REQUEST_DECLINE = Phrase.create("TradeSystem.createRequest", "%c%Decline");
    private static final Phrase CREATE_REQUEST_WITH_YOU = Phrase.create("TradeSystem.createRequest.withYou", "%a%%sender% %7%wants to trade with you!");

    private static final Phrase CREATE_REQUEST_TITLE_MAIN = Phrase.create("TradeSystem.createRequest.title.main", "Request Sent", Colors.GREEN);
    private static final Phrase CREATE_REQUEST_TITLE_SUB = Phrase.create("TradeSystem.createRequest.title.sub", "Sent **%receiver%** a request to trade", Colors.GRAY, Colors.YELLOW);

    private static final Phrase CREATE_REQUEST_CLICK_TO_ACCEPT = Phrase.create("TradeSystem.createRequest.clickToAccept", "**Click** to accept offer", Colors.GRAY, Colors.AQUA);
    private static final Phrase CREATE_REQUEST_CLICK_TO_DECLINE = Phrase.create("TradeSystem.createRequest.clickToDecline", "**Click** to decline offer", Colors.GRAY, Colors.AQUA);

    /**
     * Checks run in the order self, existing pair, cooldown; the first one that fails messages the
     * sender and returns, so nothing is sent to the receiver or stored.
     */
    private void createRequest(Player sender, Player receiver) {
        if (sender.equals(receiver)) {
            sender.sendMessage(plugin.getPrefix() + CREATE_REQUEST_YOURSELF.get());
            return;
        }

        // Matches both players regardless of direction, so if B already asked A, A cannot send B a
        // new request either.
        if (requests.stream().filter(request -> request.getPlayers().contains(sender) && request.getPlayers().contains(receiver)).findFirst().isPresent()){
            sender.sendMessage(plugin.getPrefix() + CREATE_REQUEST_PENDING_WITH.get().replace("%receiver%", receiver.getName()));
            return;
        }
        if(requesterList.contains(sender.getUniqueId())) {
            sender.sendMessage(plugin.getPrefix() + CREATE_REQUEST_WAIT.get());
            return;
        }
        Title.sendTitle(sender, 3, 3, 40, "§l" + CREATE_REQUEST_TITLE_MAIN.get(), CREATE_REQUEST_TITLE_SUB.get().replace("%receiver%", receiver.getName()));

        // §a and §c are the Minecraft green and red colour codes put in place of the %a% and %c%
        // markers; the surrounding spaces keep the two buttons apart in chat.
        TextComponent acceptComponent = new TextComponent(" " + CREATE_REQUEST_ACCEPT.get().replace("%a%", "§a") + " ");
        acceptComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(CREATE_REQUEST_CLICK_TO_ACCEPT.get()).create()));
        // Clicking makes the receiver run /trade-accept followed by the sender's name, the exact
        // two-word form respondToRequest expects.
        acceptComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/trade-accept " + sender.getName()));

        TextComponent declineComponent = new TextComponent(" " + CREATE_REQUEST_DECLINE.get().replace("%c%", "§c") + " ");
        declineComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(CREATE_REQUEST_CLICK_TO_DECLINE.get()).create()));
        declineComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/trade-decline " + sender.getName()));

        receiver.spigot().sendMessage(new BaseComponent[]{
                new TextComponent(plugin.getPrefix() + CREATE_REQUEST_WITH_YOU.get().replace("%sender%", sender.getName())
                        .replace("%a%", "§a").replace("%7%", "§7")),
                acceptComponent, declineComponent
        });

        // Stored only after every check has passed and both players have been messaged.
        requests.add(new TradeRequest(sender, receiver));
    }

    /**
     * Accepting starts the trade and removes the request without setting any cooldown, unlike
     * declineRequest.
     */
    private void acceptRequest(TradeRequest request){
       new Trade(plugin, request.getSender(), request.getReceiver());
       requests.remove(request);
    }

   private static final Phrase DECLINE_REQUEST_SENDER = Phrase.create("TradeSystem.declineRequest.sender", "Unfortunately **%receiver%** has **declined** your request", Colors.GRAY, Colors.YELLOW, Colors.RED);
    private static final Phrase DECLINE_REQUEST_RECEIVER = Phrase.create("TradeSystem.declineRequest.receiver", "You have declined the trade request of **%sender%**", Colors.GRAY, Colors.YELLOW);

    private void declineRequest(TradeRequest request)
    {
        // The cooldown entry is added first; while it exists, createRequest answers this sender
        // with the wait message.
        requesterList.add(request.getSender().getUniqueId());
        request.getSender().sendMessage(plugin.getPrefix() + DECLINE_REQUEST_SENDER.get().replace("%receiver%", request.getReceiver().getName()));
        request.getReceiver().sendMessage(plugin.getPrefix() + DECLINE_REQUEST_RECEIVER.get().replace("%sender%", request.getSender().getName()));
        // 20*60 = 1200; at the server's 20 ticks per second that is the one minute the wait
        // message names, after which the sender may request again.
        plugin.getScheduler().runTaskLater(() -> requesterList.remove(request.getSender().getUniqueId()), 20*60);
        requests.remove(request);
    }

    @EventHandler
    public void leave(PlayerQuitEvent e){

        // Both lists are collected before anything is removed, because removing from requests
        // while streaming over it would throw ConcurrentModificationException.
        List<TradeRequest> receiverRequests = requests.stream().filter(request -> request.getReceiver().equals(e.getPlayer())).collect(Collectors.toList());
        List<TradeRequest> senderRequests = requests.stream().filter(request -> request.getSender().equals(e.getPlayer())).collect(Collectors.toList());

        for(TradeRequest request : receiverRequests)
            requests.remove(request);

        for(TradeRequest request : senderRequests)
            requests.remove(request);
    }

    @EventHandler
    public void respondToRequest(PlayerCommandPreprocessEvent event){
        // A typed "/trade-accept Steve" splits to ["/trade-accept", "Steve"]; a message with more
        // or fewer space-separated parts is left to the server.
        String[] args = event.getMessage().split(" ");

        if (args.length != 2)
            return;

        String command = args[0];
        String name = args[1];
        Player player = event.getPlayer();
        // The named player must be online; otherwise the command passes through uncancelled.
        Player target = Bukkit.getPlayer(name);
        if(target == null || !target.isOnline())
            return;

        if(command.equals("/trade-accept")){
            // Cancelling stops the server from handling the text as a normal command, whether or
            // not a matching request exists.
            event.setCancelled(true);
            // Only a request sent by the named player to the one typing matches, so a sender
            // cannot accept their own request.
            requests.stream().filter(request -> request.getSender().equals(target) && request.getReceiver().equals(player)).findFirst().ifPresent(this::acceptRequest);
        }

        if(command.equals("/trade-decline")){
            event.setCancelled(true);
            requests.stream().filter(request -> request.getSender().equals(target) && request.getReceiver().equals(player)).findFirst().ifPresent(this::declineRequest);
        }
    }

    public TradeSystemRegistry getRegistry() {
        return this.registry;
    }
}
