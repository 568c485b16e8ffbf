package me.DorleTo.UltraEconomy.base.gui.pageableview;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.entity.Player;

/**
 * A view that lists objects page by page. The content rows show one page; the bottom row holds
 * (slots from 1, base = first slot of that row) previous page at base, search at base+2, back at
 * base+4, the subclass's option at base+6 (base+7 stays free too) and next page at base+8.
 * Page and search survive reopen().
 */
public abstract class PageableGUI<T> extends GUI {

    private final SpigotTechPlugin techPlugin;
    private int page;
    private String query;
    private int matchCount;
    private int navBase;

    public PageableGUI(Player p, SpigotTechPlugin plugin) {
        super(p, plugin);
        this.techPlugin = plugin;
    }

    public abstract String getTitle();

    /**
     * The search, or null for none.
     */
    public abstract SearchFeature<T> getSearch();

    public abstract T[] getObjects();

    /**
     * Builds the button of one object.
     */
    public abstract void construct(Button button, T object);

    public abstract void onBack();

    /**
     * Size of the view: enough rows for the objects (at most 5) plus the bottom row.
     */
    public int getCurrentSlots() {
        int rows = Math.max(1, Math.min(5, (matchCount + 8) / 9));
        return (rows + 1) * 9;
    }

    /**
     * A free slot of the bottom row for one extra button; the slot after it is free as well.
     */
    protected int getRightOptionSlot() {
        return navBase + 6;
    }

    private static final Phrase PREVIOUS_NAME = Phrase.create("PageableGUI.previous.name", "Previous Page", Colors.YELLOW);
    private static final Phrase NEXT_NAME = Phrase.create("PageableGUI.next.name", "Next Page", Colors.YELLOW);
    private static final Phrase PAGE_LORE = Phrase.create("PageableGUI.page.lore", "Page **%page%** of **%pages%**", Colors.GRAY, Colors.WHITE, Colors.WHITE);
    private static final Phrase SEARCH_NAME = Phrase.create("PageableGUI.search.name", "Search", Colors.YELLOW);
    private static final Phrase SEARCH_LEFT_CLICK = Phrase.create("PageableGUI.search.lore.leftClick", "**Left Click** to search", Colors.GRAY, Colors.AQUA);
    private static final Phrase SEARCH_RIGHT_CLICK = Phrase.create("PageableGUI.search.lore.rightClick", "**Right Click** to clear the search", Colors.GRAY, Colors.AQUA);
    private static final Phrase SEARCH_CURRENT = Phrase.create("PageableGUI.search.lore.current", "Search: **%query%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase SEARCH_INPUT_TITLE = Phrase.create("PageableGUI.search.input.title", "Search", Colors.YELLOW);
    private static final Phrase SEARCH_INPUT_SUB = Phrase.create("PageableGUI.search.input.sub", "Type in what to look for", Colors.GRAY);

    @Override
    protected void construct(Model model) {
        SearchFeature<T> search = getSearch();
        List<T> objects = new ArrayList<>();
        for (T object : getObjects()) {
            if (query == null || search == null || search.matches(object, query)) objects.add(object);
        }
        matchCount = objects.size();

        int slots = getCurrentSlots();
        int perPage = slots - 9;
        int pages = Math.max(1, (objects.size() + perPage - 1) / perPage);
        // Entries may have been removed since the last render.
        page = Math.max(0, Math.min(page, pages - 1));
        navBase = slots - 8;

        model.setTitle(getTitle());
        model.setSlots(slots);

        for (int i = 0; i < perPage && page * perPage + i < objects.size(); i++) {
            T object = objects.get(page * perPage + i);
            model.button(i + 1, button -> construct(button, object));
        }

        String pageLore = PAGE_LORE.get().replace("%page%", String.valueOf(page + 1)).replace("%pages%", String.valueOf(pages));
        if (page > 0) {
            model.button(navBase, button -> {
                button.material(XMaterial.ARROW).name(PREVIOUS_NAME.get()).lore(pageLore);
                button.action(type -> page--);
            });
        }
        if (page < pages - 1) {
            model.button(navBase + 8, button -> {
                button.material(XMaterial.ARROW).name(NEXT_NAME.get()).lore(pageLore);
                button.action(type -> page++);
            });
        }
        if (search != null) model.button(navBase + 2, this::searchButton);
        model.button(navBase + 4, button -> Common.BackButton(button, type -> onBack()));
    }

    private void searchButton(Button button) {
        button.material(XMaterial.COMPASS).name(SEARCH_NAME.get()).lore(SEARCH_LEFT_CLICK.get());
        if (query != null) {
            button.item().appendLore(SEARCH_RIGHT_CLICK.get(), "", SEARCH_CURRENT.get().replace("%query%", query));
        }

        button.action(type -> {
            if (type == ActionType.RIGHT) {
                query = null;
                page = 0;
            }

            if (type == ActionType.LEFT) {
                new UserInput(p, techPlugin, SEARCH_INPUT_TITLE.get(), SEARCH_INPUT_SUB.get()) {
                    @Override
                    public boolean onResult(String input) {
                        query = input;
                        page = 0;
                        reopen();
                        return true;
                    }

                    @Override
                    public void onClose(Player player) {
                        reopen();
                    }
                };
            }
        });
    }
}
