/*
 * Builds a 45-slot menu where a player views and edits ten fees held in a BankFeatureRegistry,
 * plus a back button whose behaviour subclasses supply through onBack. Each fee button shows the
 * registry's current value in its lore. Clicking a button opens a UserInput prompt, and its
 * onResult either validates the typed text, writes it to the registry and reopens this menu, or
 * sends an error message and returns false. Storage fees take non-negative whole numbers kept as
 * strings, and the icon, rename and transfer-ownership fees take non-negative ints. Deposit,
 * withdraw and transaction fees take a flat amount or a percentage from 0 to 100, rewritten to two
 * decimals by formatNumber or formatPercentage.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.settings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;

import org.bukkit.entity.Player;

/**
 * Abstract only because onBack is left open: a subclass decides where the back button leads.
 * Everything else, from layout to validation and storage, is done here.
 */
public abstract class ExtraFeesView extends GUI {
	
	/**
	 * Kept for the prompts: it is passed to every UserInput and supplies the prefix put in front
	 * of each error message sent to the player.
	 */
	private final UltraEconomy plugin;
	
	/**
	 * The single source and destination of every fee in this menu. Button builders read from it
	 * when the lore is drawn, and the prompts' onResult handlers write to it before reopening.
	 */
	private final BankFeatureRegistry registry;

	/**
	 * The player and plugin also go to the GUI superclass; the inner prompts later reach the
	 * player through the inherited field p.
	 */
	public ExtraFeesView(Player p, UltraEconomy plugin, BankFeatureRegistry registry) {
		super(p, plugin);
		this.plugin = plugin;
		this.registry = registry;
	}
	
	/**
	 * Each prompt's onClose and each successful onResult call this, so the player comes back to
	 * this menu after any edit or cancel.
	 */
	@Override
	public void reopen() {
		super.reopen();
	}
	
	
	/**
	 * Texts shared by several buttons: the title, the "Free" label shown for a zero fee, and the
	 * two error messages. NOT_A_VALID_NUMBER is used by the whole-number fees and
	 * NOT_A_VALID_NUMBER_OR_PERCENTAGE by the fees that also accept a percentage.
	 */
	private static final Phrase
	TITLE = Phrase.create("ExtraFeesView.title", "Bank > Extra Fees"),
	FREE = Phrase.create("ExtraFeesView.free", "Free", Colors.YELLOW),
	NOT_A_VALID_NUMBER = Phrase.create("ExtraFeesView.notAValidNumber", "Not a valid number", Colors.GRAY),
	NOT_A_VALID_NUMBER_OR_PERCENTAGE = Phrase.create("ExtraFeesView.notAValidNumberOrPercentage", "Not a valid number or percentage", Colors.GRAY);

	/**
	 * Lays out the menu: account fees at slots 11 to 13, balance fees at 15 to 17, ExpStorage fees
	 * at 20 and 21, ItemStorage fees at 25 and 26. Slots 14, 18, 19 and 22 to 24 stay empty, which
	 * splits the buttons into groups.
	 */
	@Override
	protected void construct(Model model) {
		model.setTitle(TITLE.get());
		model.setSlots(45);
		
		// Each button is handed a method reference, so the builder methods below run with the
		// Button to fill in and all read the registry at that moment.
		model.button(11, this::IconChangeFeeButton);
		model.button(12, this::RenameFeeButton);
		model.button(13, this::TransferOwnershipFeeButton);
		model.button(15, this::WithdrawFeeButton);
		model.button(16, this::DepositFeeButton);
		model.button(17, this::TransactionFeeButton);
		model.button(20, this::ExpStorageDepositFee);
		model.button(21, this::ExpStorageWithdrawFee);
		model.button(25, this::ItemStorageDepositFee);
		model.button(26, this::ItemStorageWithdrawFee);
		
		// The only button that does not touch the registry: its click is passed straight to the
		// abstract onBack.
		model.button(41, button -> Common.BackButton(button, type -> onBack()));
		
	}

	/**
	 * Texts for the ExpStorage deposit button: name, lore lines and the prompt's title, subtitle
	 * and action-bar hint.
	 */
	private static final Phrase
	EXP_STORAGE_DEPOSIT_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.expStorageDepositFeeButton.name", "ExpStorage Deposit Fee"),
	EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.expStorageDepositFeeButton.lore.click", "**Click** to set ExpStorage deposit fee", Colors.GRAY, Colors.AQUA),
	EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DEPOSIT_FEE = Phrase.create("ExtraFeesView.expStorageDepositFeeButton.lore.depositFee", "Deposit Fee: %fee%", Colors.GRAY),
	EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.expStorageDepositFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.expPointsStorageDepositFeeButton.lore.description2", "depositing Exp points to the", Colors.GRAY),
	EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION3 = Phrase.create("ExtraFeesView.expStorageDepositFeeButton.lore.description3", "ExpStorage", Colors.GRAY),
	EXP_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.expStorageDepositFeeButton.action.title.main", "ExpStorage Deposit Fee", Colors.AQUA),
	EXP_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.expStorageDepositFeeButton.action.title.sub", "Enter ExpStorage deposit fee", Colors.GRAY),
	EXP_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.expPointsStorageDepositFeeButton.action.actionBar", "Will be charged at depositing Exp points to the ExpStorage", Colors.GRAY);

	/**
	 * Fills in the ExpStorage deposit fee button. The fee is a string holding a whole number. Only
	 * the exact string "0" is shown as Free. Any other value goes through Double.parseDouble and
	 * the used currency's format, so "25" is shown in that currency's style. With no used currency
	 * the placeholder is replaced with an empty string.
	 */
	private void ExpStorageDepositFee(Button button) {
		button
				.material(XMaterial.EXPERIENCE_BOTTLE)
				.name(Animation.wave(EXP_STORAGE_DEPOSIT_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_CLICK.get(), "", EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DEPOSIT_FEE.get().replace("%fee%", "0".equals(registry.getExpStorageDepositFee()) ? FREE.get() : 
		            	registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getExpStorageDepositFee())) : ""), "", EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION1.get(), EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION2.get(), EXP_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION3.get());

		// The prompt is created only when the button is clicked, so the title, subtitle and
		// action-bar texts are read at that time. The title gets the bold code §l in front of it.
		button.action(type -> new UserInput(p, plugin, "§l" + EXP_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_TITLE_MAIN.get(), EXP_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_TITLE_SUB.get(), EXP_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				// Reopening here means that closing the prompt without a valid entry still returns
				// the player to this menu.
				ExtraFeesView.this.reopen();
			}

			// Accepts only text that Integer.parseInt reads as zero or more. "2.5", "abc" and
			// values above 2147483647 throw and land in the catch, while "-3" reaches the else
			// branch. Both send the same message and return false.
			@Override
			public boolean onResult(String result) {
				try {
					if (Integer.parseInt(result) >= 0) {
						// The typed text itself is stored, not the parsed int, so "+5" or "007" is
						// kept exactly as entered. The lore later formats it with
						// Double.parseDouble, and only the exact "0" counts as Free.
						registry.setExpStorageDepositFee(result);
						ExtraFeesView.this.reopen();
						return true;
					}else {
					// A negative whole number such as "-1" parses fine but is refused here with
					// the same message that unparsable text gets.
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
				} catch(Exception ex) {
					// Catches the NumberFormatException from Integer.parseInt and anything thrown
					// while storing or reopening, and answers all of them the same way.
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
			}
		});
	}
	
	/**
	 * Texts for the ExpStorage withdraw button, laid out like the deposit group above.
	 */
	private static final Phrase
	EXP_STORAGE_WITHDRAW_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.expStorageWithdrawFeeButton.name", "ExpStorage Withdraw Fee"),
	EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.expStorageWithdrawFeeButton.lore.click", "**Click** to set ExpStorage withdraw fee", Colors.GRAY, Colors.AQUA),
	EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_WITHDRAW_FEE = Phrase.create("ExtraFeesView.expStorageWithdrawFeeButton.lore.withdrawFee", "Withdraw Fee: %fee%", Colors.GRAY),
	EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.expStorageWithdrawFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.expPointsStorageWithdrawFeeButton.lore.description2", "withdrawing exp points from", Colors.GRAY),
	EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION3 = Phrase.create("ExtraFeesView.expStorageWithdrawFeeButton.lore.description3", "the ExpStorage", Colors.GRAY),
	EXP_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.expStorageWithdrawFeeButton.action.title.main", "ExpStorage Withdraw Fee", Colors.AQUA),
	EXP_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.expStorageWithdrawFeeButton.action.title.sub", "Enter ExpStorage withdraw fee", Colors.GRAY),
	EXP_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.expPointsStorageWithdrawFeeButton.action.actionBar", "Will be charged at withdrawing Exp points from the ExpStorage", Colors.GRAY);

	/**
	 * Same display rule as the ExpStorage deposit button: exact "0" shows Free, anything else goes
	 * through the used currency's format, or becomes an empty string when there is no currency.
	 */
	private void ExpStorageWithdrawFee(Button button) {
		button
				.material(XMaterial.EXPERIENCE_BOTTLE)
				.name(Animation.wave(EXP_STORAGE_WITHDRAW_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_CLICK.get(), "", EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_WITHDRAW_FEE.get().replace("%fee%", "0".equals(registry.getExpStorageWithdrawFee()) ? FREE.get() : 
		            	registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getExpStorageWithdrawFee())) : ""), "", EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION1.get(), EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION2.get(), EXP_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION3.get());

		button.action(type -> new UserInput(p, plugin, "§l" + EXP_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_TITLE_MAIN.get(), EXP_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_TITLE_SUB.get(), EXP_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				ExtraFeesView.this.reopen();
			}

			@Override
			public boolean onResult(String result) {
				try {
					// Same whole-number rule as the deposit prompt: parse as an int, require zero
					// or more, otherwise send NOT_A_VALID_NUMBER.
					if (Integer.parseInt(result) >= 0) {
						// Like the deposit fee, this stores the raw typed text, not a normalised
						// number.
						registry.setExpStorageWithdrawFee(result);
						ExtraFeesView.this.reopen();
						return true;
					}else {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
				} catch(Exception ex) {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
			}
		});
	}
	
	/**
	 * Texts for the ItemStorage deposit button. The last description line and the action-bar hint
	 * say the fee is charged per slot.
	 */
	private static final Phrase
	ITEM_STORAGE_DEPOSIT_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.itemStorageDepositFeeButton.name", "ItemStorage Deposit Fee"),
	ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.itemStorageDepositFeeButton.lore.click", "**Click** to set ItemStorage deposit fee", Colors.GRAY, Colors.AQUA),
	ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DEPOSIT_FEE = Phrase.create("ExtraFeesView.itemStorageDepositFeeButton.lore.depositFee", "Deposit Fee: %fee%", Colors.GRAY),
	ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.itemStorageDepositFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.itemStorageDepositFeeButton.lore.description2", "depositing items to the", Colors.GRAY),
	ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION3 = Phrase.create("ExtraFeesView.itemStorageDepositFeeButton.lore.description3", "ItemStorage **per slot**", Colors.GRAY, Colors.GOLD),
	ITEM_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.itemStorageDepositFeeButton.action.title.main", "ItemStorage Deposit Fee", Colors.AQUA),
	ITEM_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.itemStorageDepositFeeButton.action.title.sub", "Enter ItemStorage deposit fee", Colors.GRAY),
	ITEM_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.itemStorageDepositFeeButton.action.actionBar", "Will be charged at depositing items to the ItemStorage per slot", Colors.GRAY);

	/**
	 * Uses the same display rule as the ExpStorage buttons but reads getItemStorageDepositFee, and
	 * shows an ender chest.
	 */
	private void ItemStorageDepositFee(Button button) {
		button
				.material(XMaterial.ENDER_CHEST)
				.name(Animation.wave(ITEM_STORAGE_DEPOSIT_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_CLICK.get(), "", ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DEPOSIT_FEE.get().replace("%fee%", "0".equals(registry.getItemStorageDepositFee()) ? FREE.get() : 
		            	registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getItemStorageDepositFee())) : ""), "", ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION1.get(), ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION2.get(), ITEM_STORAGE_DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION3.get());

		button.action(type -> new UserInput(p, plugin, "§l" + ITEM_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_TITLE_MAIN.get(), ITEM_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_TITLE_SUB.get(), ITEM_STORAGE_DEPOSIT_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				ExtraFeesView.this.reopen();
			}

			@Override
			public boolean onResult(String result) {
				try {
					
					// Whole numbers only. A per-slot fee such as "3" is stored as the string "3".
					if (Integer.parseInt(result) >= 0) {
						registry.setItemStorageDepositFee(result);
						ExtraFeesView.this.reopen();
						return true;
					}else {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
				} catch(Exception ex) {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
			}
		});
	}
	
	/**
	 * Texts for the ItemStorage withdraw button, also described as a per-slot charge.
	 */
	private static final Phrase
	ITEM_STORAGE_WITHDRAW_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.itemStorageWithdrawFeeButton.name", "ItemStorage Withdraw Fee"),
	ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.itemStorageWithdrawFeeButton.lore.click", "**Click** to set ItemStorage withdraw fee", Colors.GRAY, Colors.AQUA),
	ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_WITHDRAW_FEE = Phrase.create("ExtraFeesView.itemStorageWithdrawFeeButton.lore.withdrawFee", "Withdraw Fee: %fee%", Colors.GRAY),
	ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.itemStorageWithdrawFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.itemStorageWithdrawFeeButton.lore.description2", "withdrawing items from the", Colors.GRAY),
	ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION3 = Phrase.create("ExtraFeesView.itemStorageWithdrawFeeButton.lore.description3", "ItemStorage **per slot**", Colors.GRAY, Colors.GOLD),
	ITEM_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.itemStorageWithdrawFeeButton.action.title.main", "ItemStorage Withdraw Fee", Colors.AQUA),
	ITEM_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.itemStorageWithdrawFeeButton.action.title.sub", "Enter ItemStorage withdraw fee", Colors.GRAY),
	ITEM_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.itemStorageWithdrawFeeButton.action.actionBar", "Will be charged at withdrawing items from the ItemStorage per slot", Colors.GRAY);

	/**
	 * Same lore logic as the ItemStorage deposit button, reading getItemStorageWithdrawFee.
	 */
	private void ItemStorageWithdrawFee(Button button) {
		button
				.material(XMaterial.ENDER_CHEST)
				.name(Animation.wave(ITEM_STORAGE_WITHDRAW_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_CLICK.get(), "", ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_WITHDRAW_FEE.get().replace("%fee%", "0".equals(registry.getItemStorageWithdrawFee()) ? FREE.get() : 
		            	registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getItemStorageWithdrawFee())) : ""), "", ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION1.get(), ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION2.get(), ITEM_STORAGE_WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION3.get());

		button.action(type -> new UserInput(p, plugin, "§l" + ITEM_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_TITLE_MAIN.get(), ITEM_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_TITLE_SUB.get(), ITEM_STORAGE_WITHDRAW_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				ExtraFeesView.this.reopen();
			}

			@Override
			public boolean onResult(String result) {
				try {
					// Accepts a non-negative int and stores the raw text through
					// setItemStorageWithdrawFee.
					if (Integer.parseInt(result) >= 0) {
						registry.setItemStorageWithdrawFee(result);
						ExtraFeesView.this.reopen();
						return true;
					}else {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
				} catch(Exception ex) {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
			}
		});
	}
	
	/**
	 * Texts for the icon change fee. This group has two description lines, not three.
	 */
	private static final Phrase
	ICON_CHANGE_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.iconChangeFeeButton.name", "Icon Change Fee"),
	ICON_CHANGE_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.iconChangeFeeButton.lore.click", "**Click** to set icon change fee", Colors.GRAY, Colors.AQUA),
	ICON_CHANGE_FEE_BUTTON_LORE_ICON_CHANGE_FEE = Phrase.create("ExtraFeesView.iconChangeFeeButton.lore.iconChangeFee", "Icon Change Fee: %fee%", Colors.GRAY),
	ICON_CHANGE_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.iconChangeFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	ICON_CHANGE_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.iconChangeFeeButton.lore.description2", "changing the bank account's icon", Colors.GRAY),
	ICON_CHANGE_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.iconChangeFeeButton.action.title.main", "Icon Change Fee", Colors.AQUA),
	ICON_CHANGE_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.iconChangeFeeButton.action.title.sub", "Enter icon change fee", Colors.GRAY),
	ICON_CHANGE_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.iconChangeFeeButton.action.actionBar", "Will be charged at changing the bank account's icon", Colors.GRAY);

	/**
	 * The icon change fee is numeric in the registry, so Free is chosen by comparing it with 0
	 * rather than by string equality. Any other value is passed straight to the used currency's
	 * format with no parsing step.
	 */
	private void IconChangeFeeButton(Button button) {
		button
				.material(XMaterial.GRASS_BLOCK)
				.name(Animation.wave(ICON_CHANGE_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(ICON_CHANGE_FEE_BUTTON_LORE_CLICK.get(), "", ICON_CHANGE_FEE_BUTTON_LORE_ICON_CHANGE_FEE.get().replace("%fee%", registry.getIconChangeFee() == (0) ? FREE.get() : 
		            	registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(registry.getIconChangeFee()) : ""), "", ICON_CHANGE_FEE_BUTTON_LORE_DESCRIPTION1.get(), ICON_CHANGE_FEE_BUTTON_LORE_DESCRIPTION2.get());

		button.action(type -> new UserInput(p, plugin, "§l" + ICON_CHANGE_FEE_BUTTON_ACTION_TITLE_MAIN.get(), ICON_CHANGE_FEE_BUTTON_ACTION_TITLE_SUB.get(), ICON_CHANGE_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				ExtraFeesView.this.reopen();
			}

			@Override
			public boolean onResult(String result) {
				try {
					// The text is parsed twice, once for the check and once for the setter. Both
					// give the same int, so a typed "15" is stored as 15 and leading signs or
					// zeros are dropped, unlike the storage fees.
					if (Integer.parseInt(result) >= 0) {
						registry.setIconChangeFee(Integer.parseInt(result));
						ExtraFeesView.this.reopen();
						return true;
					}else {
					// A negative int reaches this branch and is rejected without changing the
					// stored fee.
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
				} catch(Exception ex) {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
			}
		});
	}
	
	/**
	 * Texts for the rename fee button.
	 */
	private static final Phrase
	RENAME_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.renameFeeButton.name", "Rename Fee"),
	RENAME_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.renameFeeButton.lore.click", "**Click** to set rename fee", Colors.GRAY, Colors.AQUA),
	RENAME_FEE_BUTTON_LORE_RENAME_FEE = Phrase.create("ExtraFeesView.renameFeeButton.lore.renameFee", "Rename Fee: %fee%", Colors.GRAY),
	RENAME_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.renameFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	RENAME_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.renameFeeButton.lore.description2", "renaming the bank account", Colors.GRAY),
	RENAME_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.renameFeeButton.action.title.main", "Rename Fee", Colors.AQUA),
	RENAME_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.renameFeeButton.action.title.sub", "Enter rename fee", Colors.GRAY),
	RENAME_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.renameFeeButton.action.actionBar", "Will be charged at renaming the bank account", Colors.GRAY);

	/**
	 * Shows a name tag. Like the icon fee, this fee is compared numerically with 0 and otherwise
	 * shown in the used currency's format.
	 */
	private void RenameFeeButton(Button button) {
		button
				.material(XMaterial.NAME_TAG)
				.name(Animation.wave(RENAME_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(RENAME_FEE_BUTTON_LORE_CLICK.get(), "", RENAME_FEE_BUTTON_LORE_RENAME_FEE.get().replace("%fee%", registry.getRenameFee() == (0) ? FREE.get() : 
		            	registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(registry.getRenameFee()) : ""), "", RENAME_FEE_BUTTON_LORE_DESCRIPTION1.get(), RENAME_FEE_BUTTON_LORE_DESCRIPTION2.get());

		button.action(type -> new UserInput(p, plugin, "§l" + RENAME_FEE_BUTTON_ACTION_TITLE_MAIN.get(), RENAME_FEE_BUTTON_ACTION_TITLE_SUB.get(), RENAME_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				ExtraFeesView.this.reopen();
			}

			@Override
			public boolean onResult(String result) {
				try {
					// Same int rule as the icon fee: "10" is stored as 10, while "-1", "1.5" or an
					// empty entry is rejected with NOT_A_VALID_NUMBER.
					if (Integer.parseInt(result) >= 0) {
						registry.setRenameFee(Integer.parseInt(result));
						ExtraFeesView.this.reopen();
						return true;
					}else {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
				} catch(Exception ex) {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
			}
		});
	}
	
	/**
	 * Texts for the transfer ownership fee button.
	 */
	private static final Phrase
	TRANSFER_OWNERSHIP_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.transferOwnershipFeeButton.name", "Transfer Ownership Fee"),
	TRANSFER_OWNERSHIP_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.transferOwnershipFeeButton.lore.click", "**Click** to set transfer ownership fee", Colors.GRAY, Colors.AQUA),
	TRANSFER_OWNERSHIP_FEE_BUTTON_LORE_TRANSFER_OWNERSHIP_FEE = Phrase.create("ExtraFeesView.transferOwnershipFeeButton.lore.transferOwnershipFee", "Transfer Ownership Fee: %fee%", Colors.GRAY),
	TRANSFER_OWNERSHIP_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.transferOwnershipFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	TRANSFER_OWNERSHIP_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.transferOwnershipFeeButton.lore.description2", "transferring ownership", Colors.GRAY),
	TRANSFER_OWNERSHIP_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.transferOwnershipFeeButton.action.title.main", "Transfer Ownership Fee", Colors.AQUA),
	TRANSFER_OWNERSHIP_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.transferOwnershipFeeButton.action.title.sub", "Enter transfer ownership fee", Colors.GRAY),
	TRANSFER_OWNERSHIP_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.transferOwnershipFeeButton.action.actionBar", "Will be charged at transferring ownership", Colors.GRAY);

	/**
	 * Shows a player head. The fee is compared numerically with 0 and otherwise shown in the used
	 * currency's format.
	 */
	private void TransferOwnershipFeeButton(Button button) {
		button
				.material(XMaterial.PLAYER_HEAD)
				.name(Animation.wave(TRANSFER_OWNERSHIP_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(TRANSFER_OWNERSHIP_FEE_BUTTON_LORE_CLICK.get(), "", TRANSFER_OWNERSHIP_FEE_BUTTON_LORE_TRANSFER_OWNERSHIP_FEE.get().replace("%fee%", registry.getTransferOwnershipFee() == (0) ? FREE.get() : 
		            	registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(registry.getTransferOwnershipFee()) : ""), "", TRANSFER_OWNERSHIP_FEE_BUTTON_LORE_DESCRIPTION1.get(), TRANSFER_OWNERSHIP_FEE_BUTTON_LORE_DESCRIPTION2.get());

		button.action(type -> new UserInput(p, plugin, "§l" + TRANSFER_OWNERSHIP_FEE_BUTTON_ACTION_TITLE_MAIN.get(), TRANSFER_OWNERSHIP_FEE_BUTTON_ACTION_TITLE_SUB.get(), TRANSFER_OWNERSHIP_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				ExtraFeesView.this.reopen();
			}

			@Override
			public boolean onResult(String result) {
				try {
					// Parses, checks for zero or more, and stores the int through
					// setTransferOwnershipFee, following the same pattern as the other int fees.
					if (Integer.parseInt(result) >= 0) {
						registry.setTransferOwnershipFee(Integer.parseInt(result));
						ExtraFeesView.this.reopen();
						return true;
					}else {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
				} catch(Exception ex) {
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER.get());	
					return false;
				}
			}
		});
	}
	
	/**
	 * Texts for the withdraw fee button. The action-bar hint tells the player that both flat
	 * amounts and percentages are accepted.
	 */
	private static final Phrase
	WITHDRAW_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.withdrawFeeButton.name", "Withdraw Fee"),
	WITHDRAW_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.withdrawFeeButton.lore.click", "**Click** to set withdraw fee", Colors.GRAY, Colors.AQUA),
	WITHDRAW_FEE_BUTTON_LORE_WITHDRAW_FEE = Phrase.create("ExtraFeesView.withdrawFeeButton.lore.withdrawFee", "Withdraw Fee: %fee%", Colors.GRAY),
	WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.withdrawFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.withdrawFeeButton.lore.description2", "withdrawing balance", Colors.GRAY),
	WITHDRAW_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.withdrawFeeButton.action.title.main", "Withdraw Fee", Colors.AQUA),
	WITHDRAW_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.withdrawFeeButton.action.title.sub", "Enter withdraw fee", Colors.GRAY),
	WITHDRAW_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.withdrawFeeButton.action.actionBar", "eg. 5, 10, 100 or 5%, 50%, 20% of the withdrawing balance", Colors.GRAY);

	private void WithdrawFeeButton(Button button) {
		// Percentage fees are shown with the §d colour code and flat fees with §a. "Free" is used
		// only for "0", "0%", "0.00" and "0.00%", and any "%" in the value counts as a
		// percentage.
		button
				.material(XMaterial.REDSTONE_BLOCK)
				.name(Animation.wave(WITHDRAW_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(WITHDRAW_FEE_BUTTON_LORE_CLICK.get(), "", WITHDRAW_FEE_BUTTON_LORE_WITHDRAW_FEE.get().replace("%fee%", !isFreeFee(registry.getWithdrawFee()) ? registry.getWithdrawFee().contains("%") ? "§d" + registry.getWithdrawFee() : "§a" + registry.getWithdrawFee() : FREE.get()), "", WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION1.get(), WITHDRAW_FEE_BUTTON_LORE_DESCRIPTION2.get());

		// The withdraw, deposit and transaction prompts share one parsing path: a trailing "%"
		// chooses the percentage branch, anything else is tried as a plain amount.
		button.action(type -> new UserInput(p, plugin, "§l" + WITHDRAW_FEE_BUTTON_ACTION_TITLE_MAIN.get(), WITHDRAW_FEE_BUTTON_ACTION_TITLE_SUB.get(), WITHDRAW_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				ExtraFeesView.this.reopen();
			}

			@Override
			public boolean onResult(String result) {
				try {
					// Both conditions must hold: endsWith keeps "5" out of this branch, and
					// isValidPercentage rejects values outside 0 to 100 after rounding to two
					// decimals. A failed percentage such as "150%" drops to isValidNumber, where
					// Double.parseDouble throws on the "%" and the catch sends the error.
					if (result.endsWith("%") && isValidPercentage(result)) {
			            // replaceAll removes every "%", not only the last one, so "5%%" is read as
			            // 5. Text that DecimalFormat read only in part, such as "5x%", makes
			            // Double.parseDouble throw here and is rejected by the catch.
			            double percentageValue = Double.parseDouble(result.replaceAll("%", ""));

			            // The stored form comes from formatPercentage, so "7.5%" is kept as
			            // "7.50%", and isFreeFee recognises "0%" entered here because it is stored
			            // as "0.00%".
			            registry.setWithdrawFee(formatPercentage(percentageValue));
			            ExtraFeesView.this.reopen();
			            return true;
			        } else if (isValidNumber(result)) {
			        	// Plain amounts accept anything Double.parseDouble reads that is not
			        	// negative, so "1e3" is stored as "1000.00".
			        	double plainValue = Double.parseDouble(result);

			        	// Stored with two decimals through formatNumber, so "10" becomes "10.00"
			        	// and "0" becomes "0.00", which isFreeFee treats as Free.
			        	registry.setWithdrawFee(formatNumber(plainValue));
			            ExtraFeesView.this.reopen();
			            return true;
			        } else {
			            // Reached only for negative plain amounts, because unparsable text throws
			            // inside isValidNumber and ends in the catch instead.
			            ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER_OR_PERCENTAGE.get());
			            return false;
			        }
				} catch(Exception ex) {
					// Besides parse failures, this also handles "-5%": it fails the percentage
					// range, then isValidNumber throws on the "%".
					ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER_OR_PERCENTAGE.get());	
					return false;
				}
			}
		});
	}
	
	/**
	 * Texts for the deposit fee button, laid out like the withdraw group.
	 */
	private static final Phrase
	DEPOSIT_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.depositFeeButton.name", "Deposit Fee"),
	DEPOSIT_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.depositFeeButton.lore.click", "**Click** to set deposit fee", Colors.GRAY, Colors.AQUA),
	DEPOSIT_FEE_BUTTON_LORE_DEPOSIT_FEE = Phrase.create("ExtraFeesView.depositFeeButton.lore.depositFee", "Deposit Fee: %fee%", Colors.GRAY),
	DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.depositFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.depositFeeButton.lore.description2", "deposing balance", Colors.GRAY),
	DEPOSIT_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.depositFeeButton.action.title.main", "Deposit Fee", Colors.AQUA),
	DEPOSIT_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.depositFeeButton.action.title.sub", "Enter deposit fee", Colors.GRAY),
	DEPOSIT_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.depositFeeButton.action.actionBar", "eg. 5, 10, 100 or 5%, 50%, 20% of the deposing balance", Colors.GRAY);

	/**
	 * Unlike the withdraw and transaction builders, this one reads the fee into a local once and
	 * makes its free and percentage tests on that copy. The percentage test is endsWith("%")
	 * rather than contains("%"). A value stored by this menu always ends in "%" when it has one,
	 * so both tests agree on those values.
	 */
	private void DepositFeeButton(Button button) {
		String depositFee = registry.getDepositFee();

		button
				.material(XMaterial.EMERALD_BLOCK)
				.name(Animation.wave(DEPOSIT_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(DEPOSIT_FEE_BUTTON_LORE_CLICK.get(), "",
				DEPOSIT_FEE_BUTTON_LORE_DEPOSIT_FEE.get().replace("%fee%", !isFreeFee(depositFee) ? (depositFee.endsWith("%") ? "§d" + registry.getDepositFee() : "§a" + registry.getDepositFee()) : FREE.get()),
				"", DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION1.get(), DEPOSIT_FEE_BUTTON_LORE_DESCRIPTION2.get());

		// Follows the same flat-or-percentage flow as the withdraw prompt, but writes through
		// setDepositFee.
		button.action(type -> new UserInput(p, plugin, "§l" + DEPOSIT_FEE_BUTTON_ACTION_TITLE_MAIN.get(), DEPOSIT_FEE_BUTTON_ACTION_TITLE_SUB.get(), DEPOSIT_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				ExtraFeesView.this.reopen();
			}

			@Override
			public boolean onResult(String result) {
				try {
				    // "25%" passes here, is read as 25.0 and stored as "25.00%". "25" skips this
				    // branch and is stored as "25.00" by the next one.
				    if (result.endsWith("%") && isValidPercentage(result)) {
				        double percentageValue = Double.parseDouble(result.replaceAll("%", ""));
				        registry.setDepositFee(formatPercentage(percentageValue));
				        ExtraFeesView.this.reopen();
				        return true;
				    } else if (isValidNumber(result)) {
				        // Double.parseDouble also accepts forms such as "5d" or " 5 ", and both
				        // are stored as "5.00".
				        double plainValue = Double.parseDouble(result);
				        registry.setDepositFee(formatNumber(plainValue));
				        ExtraFeesView.this.reopen();
				        return true;
				    } else {
				        ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER_OR_PERCENTAGE.get());
				        return false;
				    }
				} catch (Exception ex) {
				    // One message covers everything that fails: unparsable text, percentages
				    // outside 0 to 100 and anything thrown by the registry setter or reopen.
				    ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER_OR_PERCENTAGE.get());
				    return false;
				}

			}
		});
	}
	
	/**
	 * Texts for the transaction fee button. Its hint gives examples of both flat and percentage
	 * fees.
	 */
	private static final Phrase
	TRANSACTION_FEE_BUTTON_NAME = Phrase.create("ExtraFeesView.transactionFeeButton.name", "Transaction Fee"),
	TRANSACTION_FEE_BUTTON_LORE_CLICK = Phrase.create("ExtraFeesView.transactionFeeButton.lore.click", "**Click** to set transaction fee", Colors.GRAY, Colors.AQUA),
	TRANSACTION_FEE_BUTTON_LORE_TRANSACTION_FEE = Phrase.create("ExtraFeesView.transactionFeeButton.lore.transactionFee", "Transaction Fee: %fee%", Colors.GRAY),
	TRANSACTION_FEE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("ExtraFeesView.transactionFeeButton.lore.description1", "This fee will be charged at", Colors.GRAY),
	TRANSACTION_FEE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("ExtraFeesView.transactionFeeButton.lore.description2", "making a transaction", Colors.GRAY),
	TRANSACTION_FEE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("ExtraFeesView.transactionFeeButton.action.title.main", "Transaction Fee", Colors.AQUA),
	TRANSACTION_FEE_BUTTON_ACTION_TITLE_SUB = Phrase.create("ExtraFeesView.transactionFeeButton.action.title.sub", "Enter transaction fee", Colors.GRAY),
	TRANSACTION_FEE_BUTTON_ACTION_ACTION_BAR = Phrase.create("ExtraFeesView.transactionFeeButton.action.actionBar", "eg. 5, 10, 100 or 5%, 50%, 20% of the transaction", Colors.GRAY);

	/**
	 * Shows a book. It uses contains("%") like the withdraw button: percentage fees are shown with
	 * §d and flat fees with §a, and only isFreeFee values show Free.
	 */
	private void TransactionFeeButton(Button button) {
		button
				.material(XMaterial.BOOK)
				.name(Animation.wave(TRANSACTION_FEE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
				.lore(TRANSACTION_FEE_BUTTON_LORE_CLICK.get(), "", TRANSACTION_FEE_BUTTON_LORE_TRANSACTION_FEE.get().replace("%fee%", !isFreeFee(registry.getTransactionFee()) ? registry.getTransactionFee().contains("%") ? "§d" + registry.getTransactionFee() : "§a" + registry.getTransactionFee() : FREE.get()), "", TRANSACTION_FEE_BUTTON_LORE_DESCRIPTION1.get(), TRANSACTION_FEE_BUTTON_LORE_DESCRIPTION2.get());

		button.action(type -> new UserInput(p, plugin, "§l" + TRANSACTION_FEE_BUTTON_ACTION_TITLE_MAIN.get(), TRANSACTION_FEE_BUTTON_ACTION_TITLE_SUB.get(), TRANSACTION_FEE_BUTTON_ACTION_ACTION_BAR.get()) {

			@Override
			public void onClose(Player p) {
				ExtraFeesView.this.reopen();
			}

			@Override
			public boolean onResult(String result) {
				try {
				    // Same two-branch rule as the withdraw and deposit prompts: a percentage in
				    // range is stored as "N.NN%", and a non-negative amount as "N.NN".
				    if (result.endsWith("%") && isValidPercentage(result)) {
				        double percentageValue = Double.parseDouble(result.replaceAll("%", ""));

				        registry.setTransactionFee(formatPercentage(percentageValue));
				        ExtraFeesView.this.reopen();
				        return true;
				    } else if (isValidNumber(result)) {
				        double plainValue = Double.parseDouble(result);

				        registry.setTransactionFee(formatNumber(plainValue));
				        ExtraFeesView.this.reopen();
				        return true;
				    } else {
				        ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER_OR_PERCENTAGE.get());
				        return false;
				    }
				} catch (Exception ex) {
				    ExtraFeesView.this.p.sendMessage(ExtraFeesView.this.plugin.getPrefix() + NOT_A_VALID_NUMBER_OR_PERCENTAGE.get());
				    return false;
				}
			}
		});
	}
	
	/**
	 * Checks only the range, after rounding to two places. Example: "100.004" rounds HALF_UP to
	 * 100.00 and passes, while "100.005" rounds to 100.01 and fails. DecimalFormat.parse can stop
	 * at the first character it cannot read, so "12abc" passes this check; the caller rejects it
	 * later when Double.parseDouble fails.
	 */
	private boolean isValidPercentage(String input) {
	    try {
	        // The pattern here only configures the parser and sets no limit on the number of input
	        // digits. Parsing uses root locale symbols, with '.' as the point. onResult also needs
	        // Double.parseDouble to succeed, and that reads only '.' as the decimal point.
	        DecimalFormat format = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
	        // Asking for a BigDecimal keeps the parsed digits exact, so the HALF_UP rounding below
	        // acts on the value as typed and not on its nearest double.
	        format.setParseBigDecimal(true);

	        // An empty string, or a leading character that DecimalFormat cannot read, makes parse
	        // throw ParseException, and the catch below turns that into false.
	        BigDecimal percentageValue = (BigDecimal) format.parse(input.replaceAll("%", ""));
	        double percentage = percentageValue.setScale(2, RoundingMode.HALF_UP).doubleValue();

	        // Both ends are inclusive, so "0%" and "100%" are both valid.
	        return percentage >= 0.0 && percentage <= 100.0;
	    } catch (Exception e) {
	        // Turns any parse failure into a plain false, so the caller's else-if can go on to try
	        // the plain-number branch.
	        return false;
	    }
	}
	/**
	 * Unlike isValidPercentage, this lets Double.parseDouble's exception escape. Each caller
	 * relies on its own catch to turn unparsable input into the error message. "NaN" parses but
	 * fails the >= 0.0 test.
	 */
	private boolean isValidNumber(String input) {
        return Double.parseDouble(input) >= 0.0;
    }
	/**
	 * The "%" pattern multiplies by 100 when formatting, hence the division: 12.5 becomes 0.125,
	 * which is written as "12.50%". Rounding is DecimalFormat's default half-even, with a '.' point
	 * whatever the locale (the form BankAccountMovementType.getFee parses).
	 */
	private String formatPercentage(double percentage) {
        // Example: a typed "5%" arrives as 5.0, is divided down to 0.05 and formatted as "5.00%".
        // "0%" becomes "0.00%", which isFreeFee recognises.
        return new DecimalFormat("0.00%", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(percentage / 100.0);
	}
	/**
	 * Keeps exactly two decimals with a '.' point and no grouping, so 1234567.891 becomes
	 * "1234567.89": this string is what the registry stores and BankAccountMovementType.getFee parses.
	 */
	private String formatNumber(double value) {
        // A new formatter is built on each call, and it always writes at least one integer digit,
        // so 0.5 becomes "0.50".
        DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return formatter.format(value);
	}
	
	/**
	 * True for a zero fee, both as typed ("0", "0%") and as stored by this menu ("0.00", "0.00%").
	 */
	public static boolean isFreeFee(String fee) {
		// Compares exact strings only, so "0.0", "00" or "0.000%" are not treated as free. The
		// values this menu stores itself always take the two-decimal forms listed. It is public
		// and static, so code outside this menu can use the same test.
		return "0".equals(fee) || "0%".equals(fee) || "0.00".equals(fee) || "0.00%".equals(fee);
	}
	
	/**
	 * Called only from the back button at slot 41. Subclasses decide what the player sees next.
	 */
	public abstract void onBack();

}
