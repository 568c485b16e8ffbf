package me.DorleTo.UltraEconomy.base.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tokens of one command call. Index 0 is the command name, index d is the token of the node
 * at depth d.
 */
public class Arguments {

    private final List<String> tokens = new ArrayList<>();

    public Arguments(String command, String[] args) {
        tokens.add(command);
        tokens.addAll(Arrays.asList(args));
    }

    public String get(int index) {
        return tokens.get(index);
    }

    public int size() {
        return tokens.size();
    }
}
