/*
 * An ArrayList of bank accounts with stream filters: first match by owner or by case-insensitive
 * name, and the banks a player reaches as owner or employee. Employee checks compare UUIDs only
 * for stored references that resolve, so unresolved employees are ignored.
 */
package me.DorleTo.UltraEconomy.objects.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;

public class BankAccountList extends ArrayList<BankAccount> {

    public BankAccountList(int capacity) {
        super(capacity);
    }

    public BankAccountList() {
    }

    public BankAccountList(Collection<? extends BankAccount> c) {
        super(c);
    }

    public Optional<BankAccount> owner(Account account){
        // Compares whole Account objects with equals, while the two methods below compare UUIDs.
        return stream().filter(bankAccount -> bankAccount.getOwner().equals(account)).findFirst();
    }

    public Optional<BankAccount> name(String name){
        return stream().filter(account -> (account.getName() != null) && account.getName().equalsIgnoreCase(name)).findFirst();
    }

    /**
     * Returns a lazy stream that runs only when consumed; each bank is tested once, so a player
     * who both owns and works at a bank gets it once.
     */
    public Stream<BankAccount> forPlayer(Account account){
        return stream().filter(bankAccount ->
                Objects.equals(bankAccount.getOwner().getUuid(), account.getUuid()) ||
                bankAccount.getEmployees().keySet().stream().anyMatch(stored ->
                        stored.get().isPresent() && Objects.equals(stored.get().get().getUuid(), account.getUuid())));
    }

    /**
     * Unlike forPlayer, ownership alone does not qualify a bank here, and the matches are
     * collected into a new BankAccountList.
     */
    public BankAccountList listOfEmployeeAccesses(Account account){
        return stream().filter(bankAccount -> bankAccount.getEmployees().keySet().stream().anyMatch(stored ->
                stored.get().isPresent() && Objects.equals(stored.get().get().getUuid(), account.getUuid()))).collect(Collectors.toCollection(BankAccountList::new));
    }
}
