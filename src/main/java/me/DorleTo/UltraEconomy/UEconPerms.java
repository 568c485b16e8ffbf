/*
 * Maps each permission constant to its node string, which getPermission returns. Every node starts
 * with "ultraeconomy.", and a constant's name need not match its node text, as DATA_TRANSFER and
 * UE_NOTIFY show.
 */
package me.DorleTo.UltraEconomy;

public enum UEconPerms {

    BALANACE_TOP("ultraeconomy.balancetop"),
    TRADE("ultraeconomy.trade"),
    TRADE_ACCEPT("ultraeconomy.tradeAccept"),
    PAY("ultraeconomy.pay"),
    OWN_BALANCE("ultraeconomy.balance.self"),
    OTHERS_BALANCE("ultraeconomy.balance.others"),
    OWN_BANK("ultraeconomy.bank.own"),
    OTHERS_BANK("ultraeconomy.bank.others"),
    WITHDRAW("ultraeconomy.withdraw"),
    RESET_BALANCE("ultraeconomy.balance.reset"),
    CHEAT("ultraeconomy.cheat"),
    ADMIN("ultraeconomy.admin"),
    DATA_TRANSFER("ultraeconomy.transferData"),
    UE_NOTIFY("ultraeconomy.ueNotif"), PAY_TOGGLE("ultraeconomy.paytoggle");

    private String permission;

    UEconPerms(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
