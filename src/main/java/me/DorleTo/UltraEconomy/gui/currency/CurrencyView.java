package me.DorleTo.UltraEconomy.gui.currency;

import java.util.List;
import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.legacy.utils.MinecraftVersion;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.MaterialPickerView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.base.visual.Text;
import me.DorleTo.UltraEconomy.gui.ImporterView;
import me.DorleTo.UltraEconomy.importer.Importer;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.base.translations.PhraseCreatePlaceholder.*;
