/*
 * Turns an amount into a colored display string for one currency by choosing the singular or
 * plural template and putting the formatted number in place of the {Amount} token. Separators
 * depend on a registry flag that is read on every call: when it is set, the period is the decimal
 * mark and the comma groups thousands, and otherwise the two swap. format reads a second registry
 * flag to choose between compact unit suffixes in formattedFormat and plain digits, while
 * formatRaw always uses plain digits. The setters send changes back through the owning currency's
 * issueSync.
 */
package me.DorleTo.UltraEconomy.objects;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.visual.Text;
import com.google.gson.JsonObject;

public class CurrencyFormat {

    /**
     * The owning currency decides whether decimals are shown and is told to sync when a template
     * changes.
     */
    private final Currency holder;
    private String singularFormat;
    private String pluralFormat;

    public CurrencyFormat(Currency holder, String singularFormat, String pluralFormat) {
        this.holder = holder;
        this.singularFormat = singularFormat;
        this.pluralFormat = pluralFormat;
    }

    /**
     * Reads the same "singular" and "plural" keys that toJsonObject writes, so saved formats load
     * back unchanged.
     */
    public CurrencyFormat(Currency holder, JsonObject format) {
        this.holder = holder;
        this.singularFormat = format.get("singular").getAsString();
        this.pluralFormat = format.get("plural").getAsString();
    }

    public String formatRaw(double value) {
        // Only a value of exactly 1 picks the singular template; 0, 0.5 and 1.5 all use the plural
        // one.
        String text = (value == 1) ? singularFormat : pluralFormat;

        boolean comma = UltraEconomy.getInstance().getLocalRegistry().isUsingCommaToFormat();

        String formatted = "";

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        if (comma) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        DecimalFormat decimalFormat;
        // With decimals blocked, DecimalFormat rounds half-even by default, so 1234.7 becomes
        // "1,235" when the comma flag is set.
        if (holder.isDecimalBlocked()) {
            decimalFormat = new DecimalFormat("#,##0", symbols);
            decimalFormat.setMaximumFractionDigits(0);
            decimalFormat.setMinimumFractionDigits(0);
        } else {
            // Two fixed decimals, cut toward zero instead of rounded: 1234.567 becomes "1,234.56",
            // or "1.234,56" without the comma flag.
            decimalFormat = new DecimalFormat("#,##0.00", symbols);
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
        }

        formatted = decimalFormat.format(value);

        // Color codes in the template are translated first and then the token is replaced; a
        // template without {Amount} comes back without the number.
        String colored = Text.color(text).replace("{Amount}", formatted);

        return colored;
    }

    /**
     * When the placeholder flag is off, this branch produces the same output as formatRaw.
     */
    public String format(double value) {
        boolean getFormat = UltraEconomy.getInstance().getLocalRegistry().getformattedPlaceholder();
        if(getFormat) {
            return formattedFormat(value);
        } else {
            String text = (value == 1) ? singularFormat : pluralFormat;

            boolean comma = UltraEconomy.getInstance().getLocalRegistry().isUsingCommaToFormat();

            String formatted = "";

            DecimalFormatSymbols symbols = new DecimalFormatSymbols();

            if (comma) {
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(',');
            } else {
                symbols.setDecimalSeparator(',');
                symbols.setGroupingSeparator('.');
            }

            DecimalFormat decimalFormat;
            if (holder.isDecimalBlocked()) {
                decimalFormat = new DecimalFormat("#,##0", symbols);
                decimalFormat.setMaximumFractionDigits(0);
                decimalFormat.setMinimumFractionDigits(0);
            } else {
                decimalFormat = new DecimalFormat("#,##0.00", symbols);
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
            }

            formatted = decimalFormat.format(value);

            String colored = Text.color(text).replace("{Amount}", formatted);

            return colored;
        }
    }

    public String formattedFormat(double value) {
        String text = (value == 1) ? singularFormat : pluralFormat;

        boolean comma = UltraEconomy.getInstance().getLocalRegistry().isUsingCommaToFormat();

        String formatted = "";

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        if (comma) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }


        // Each step along this array is a factor of 1000, and the last entry stops the scaling, so
        // larger values keep the last suffix with a large leading number.
        String[] units = {"", "K", "M", "B", "T", "Q", "QT", "QQ", "S", "SS", "O", "N", "D", "UD", "TD", "QD", "QTD", "SD", "SPG", "OG", "NG", "CG"}; // Scaling stops at CG
        int unitIndex = 0;

        double scaledValue = value;

        // Values below 1000, including all negative values, are not scaled. For example, 2,500,000
        // is divided twice to 2.5 with unitIndex 2, which is "M".
        while (scaledValue >= 1000 && unitIndex < units.length - 1) {
            scaledValue /= 1000;
            unitIndex++;
        }

        DecimalFormat decimalFormat;
        // Only the thousands unit keeps one truncated decimal: 1,234 scales to 1.234 and prints as
        // "1.2K".
        if (unitIndex == 1) { // Check if unit is 'K'
            decimalFormat = new DecimalFormat("#,##0.0", symbols); // Use 1 decimal place
        } else {
            decimalFormat = new DecimalFormat("#,##0", symbols); // Use no decimal places
        }

        decimalFormat.setRoundingMode(RoundingMode.DOWN);

        formatted = decimalFormat.format(scaledValue);

        String formattedWithUnit;
        // Whole scaled values skip DecimalFormat and are printed through an int cast, so 5000
        // gives "5K". Other values use the truncated pattern, so 2,500,000 gives "2M".
        if (scaledValue == Math.floor(scaledValue) && !Double.isInfinite(scaledValue)) {
            formattedWithUnit = ((int) scaledValue) + units[unitIndex]; // Cast scaledValue to int
        } else {
            formattedWithUnit = formatted + units[unitIndex];
        }

        String colored = Text.color(text).replace("{Amount}", formattedWithUnit);

        return colored;
    }

    /**
     * Strips color from the output of format, so the placeholder flag applies here as well.
     */
    public String formatNoColor(double value) {
        return Text.stripColor(format(value));
    }

    /**
     * The getters return the colored templates, while toJsonObject stores the raw ones.
     */
    public String getSingularFormat() {
        return Text.color(singularFormat);
    }

    public String getPluralFormat() {
        return Text.color(pluralFormat);
    }

    /**
     * The new template is stored before issueSync, so the sync sees it.
     */
    public void setSingularFormat(String singularFormat) {
        this.singularFormat = singularFormat;
        this.holder.issueSync();
    }

    public void setPluralFormat(String pluralFormat) {
        this.pluralFormat = pluralFormat;
        this.holder.issueSync();
    }

    public JsonObject toJsonObject() {
        JsonObject object = new JsonObject();
        object.addProperty("singular", singularFormat);
        object.addProperty("plural", pluralFormat);
        return object;
    }
}
