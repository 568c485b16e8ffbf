/*
 * Lets a player turn on-hand balance of a withdrawable currency into a currency item in their
 * inventory. The arguments are currency, then amount. The action looks up the player's account,
 * rejects raw input with a minus sign or decimal point, checks the on-hand balance, and then tests
 * whether the item fits by adding it to a 36-slot copy of the inventory. Only when the copy takes
 * the whole item is the balance reduced, the real item given, a success message sent and an
 * AccountBalanceWithdrawEvent fired.
 */
package me.DorleTo.UltraEconomy.commands;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.Command;
import me.DorleTo.UltraEconomy.base.command.CommandNode;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.command.requirements.PlayerRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.commands.args.CurrencyArgument;
import me.DorleTo.UltraEconomy.commands.args.ValueArgument;
import me.DorleTo.UltraEconomy.events.account.AccountBalanceWithdrawEvent;
import me.DorleTo.UltraEconomy.item.CurrencyItemFactory;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class WithdrawCommand extends Command {
	
	private final UltraEconomy plugin;
	
	public WithdrawCommand(UltraEconomy plugin) {
		super(plugin, "withdraw", UEconPerms.WITHDRAW.getPermission());
		this.plugin = plugin;
	}
	
	/**
	 * These are instance fields, so each command object creates its own Phrase entries; %value% in
	 * the two below is replaced with the currency-formatted amount.
	 */
	private final Phrase NOT_ENOUGH_SPACE = Phrase.create("WithdrawCommand.notEnoughSpace" , "You don´t have enough Space in your Inventory", Colors.GRAY);
	private final Phrase NOT_ENOUGH_BALANCE = Phrase.create("WithdrawCommand.notEnoughBalance" , "You need at least **%value%** to withdraw this amount", Colors.GRAY, Colors.AQUA);
	private final Phrase SUCCESS = Phrase.create("WithdrawCommand.success" , "You successfully have withdrawn %value%", Colors.GRAY);
	
	@Override
	public void define(CommandSender sender, CommandNode<String, SpecificArgument> node) {
		node.require(new PlayerRequirement(plugin));
		node.require(new PermissionRequirement(plugin, UEconPerms.WITHDRAW.getPermission()));
		
		// The flags false, true switch payable filtering off and withdrawable filtering on, so
		// only withdrawable, enabled currencies parse or tab-complete.
		node.newNode(new CurrencyArgument(plugin, false, true), currencyNode -> {
			currencyNode.newNode(new ValueArgument(), valueNode -> {
				
				valueNode.action((commandSender, player, arguments) -> {
					// A player without an account makes the action end with no message at all.
					Optional<Account> optional = plugin.getAccounts().uuid(player.getUniqueId());
					ArgumentValue<Currency> currency = currencyNode.getValue(arguments);
					ArgumentValue<Double> amount = valueNode.getValue(arguments);
					
					if(optional.isPresent()) {
						try {
							// Checks the raw text, not the parsed double, so "-5", "2.5" and even
							// "5.0" are refused while "5" passes; amounts below are whole numbers.
							if(amount.getRaw().contains("-") || amount.getRaw().contains(".")) {
								player.sendMessage(plugin.getPrefix() + "§7Not a valid number");
								return;
							}
							
							// Only on-hand balance counts, and an equal amount is allowed, e.g.
							// 100 on hand and amount 100 passes.
							if(optional.get().getBalance(currency.get()).getOnHand() >= amount.get()) {		
							    // Check free space on a copy of the player's inventory first
							    Inventory inventory = Bukkit.createInventory(null, 36, "Ultra Economy Copy Inventory");
							    // Slots 0 to 35 are the main storage and hotbar of a player
							    // inventory; armour and off-hand slots are not copied, so the fit
							    // test ignores them.
							    for(int i = 0; i < 36; i++)
							        inventory.setItem(i, player.getInventory().getItem(i));						
								
								// addItem returns the leftovers that did not fit; a non-zero sum
								// means part of the item would not be placed, so the balance is
								// left unchanged.
								if(inventory.addItem(CurrencyItemFactory.newItem(currency.get(), amount.get())).values().stream().mapToInt(ItemStack::getAmount).sum() != 0) {
									player.sendMessage(plugin.getPrefix() + NOT_ENOUGH_SPACE.get());
								}else {
									// Balance is removed before the real item is added; the copy
									// mirrored these same 36 slots, which is why the item is
									// expected to fit here.
									optional.get().getBalance(currency.get()).removeHand(amount.get());
									player.getInventory().addItem(CurrencyItemFactory.newItem(currency.get(), amount.get()));
									
									player.sendMessage(plugin.getPrefix() + SUCCESS.get().replace("%value%", currency.get().getFormat().format(amount.get())));
								
									// The event fires only after the balance and inventory have
									// changed, so listeners see a completed withdrawal.
									AccountBalanceWithdrawEvent event = new AccountBalanceWithdrawEvent(optional.get(), currency.get(), amount.get());
									event.call(plugin, event);
								}
							}else{
								player.sendMessage(plugin.getPrefix() + NOT_ENOUGH_BALANCE.get().replace("%value%", currency.get().getFormat().format(amount.get())));
							}
						
						}catch (NumberFormatException | NullPointerException e) {
								// Any NumberFormatException or NullPointerException raised in the
								// block above ends in the same message as the sign and decimal
								// check.
								player.sendMessage(plugin.getPrefix() + "§7Not a valid number");
						}
					}
				});								
			});		
		});
	}
	
	@Override
	public boolean isRegistered() {
		return true;
	}
}
