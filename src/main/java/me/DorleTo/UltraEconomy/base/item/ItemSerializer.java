/*
 * Turns an item stack into Base64 text and back: itemTo64 writes the stack through a Bukkit object
 * stream and encodes the bytes, and itemFrom64 decodes the text and reads one object back.
 */
package me.DorleTo.UltraEconomy.base.item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Item stacks to Base64 text and back, through Bukkit's object streams.
 */
public final class ItemSerializer {

    private ItemSerializer() {
    }

    public static String itemTo64(ItemStack item) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
                out.writeObject(item);
            }
            // The bytes are read only after the try block has closed the object stream, so any
            // output it still held has been written to the buffer.
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ItemStack itemFrom64(String data) throws IOException {
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            return (ItemStack) in.readObject();
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            // Malformed Base64 text makes the decoder throw IllegalArgumentException; that and an
            // unknown class both reach callers as the one checked IOException.
            throw new IOException("Unable to decode item", e);
        }
    }
}
