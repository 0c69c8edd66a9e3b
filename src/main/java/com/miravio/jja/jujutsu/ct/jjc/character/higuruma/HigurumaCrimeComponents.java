/*
 * Builds Higuruma accusation chat components, stores them as JSON strings and reads them back.
 * Every accusation is a translatable component under ACCUSATION_KEY with exactly four arguments in
 * the order accused, guilt, place and date. The readers (matchesDumpedItem, isExplosivePossession,
 * withAccused) depend on that shape and throw IllegalStateException when a string does not
 * deserialize to it. Builders take either direct parts (item, victim, year, month, day) or, in
 * preset, token strings like DATE_TOKEN and HOMICIDE_TOKEN, which are parsed into components.
 * withAccused later re-binds a stored accusation to a new accused and keeps the other three
 * arguments and the style.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.higuruma;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class HigurumaCrimeComponents {
    public static final String DATE_TOKEN = "{{jja-date|yyyy|MM|dd}}";
    public static final String HOMICIDE_TOKEN = "{{jja-homicide|[entity]}}";

    private static final String ACCUSATION_KEY = "message.jja.jjc.higuruma.accusation";
    private static final String DATE_KEY = "message.jja.jjc.higuruma.date";
    private static final String DEADLY_WEAPON_KEY = "message.jja.jjc.higuruma.deadly_weapon";
    private static final String EXPLOSIVE_KEY = "message.jja.jjc.higuruma.explosive";
    private static final String DUMPING_KEY = "message.jja.jjc.higuruma.dumping";
    private static final String HOMICIDE_KEY = "message.jja.jjc.higuruma.homicide";

    private HigurumaCrimeComponents() {
    }

    /**
     * The guilt is a bare translation key with no arguments, and the place is the same fixed key
     * that every builder except preset uses.
     */
    public static String entryWithoutEvidence(Component accused, String guiltKey, String year,
            String month, String day) {
        return serialize(accusation(accused, Component.m_237115_(guiltKey),
                Component.m_237115_("text.minecraft"), date(year, month, day)));
    }

    /**
     * Returns the component unserialized, and its date uses fixed literal strings in place of
     * caller fields. The month string still passes through date, so it gets the text.month.
     * prefix.
     */
    public static MutableComponent randomAccusation(Component accused, String guiltKey) {
        return accusation(accused, Component.m_237115_(guiltKey),
                Component.m_237115_("text.minecraft"),
                date("■■■■", "■■", "■■"));
    }

    public static String homicide(Component accused, Component victim, boolean massMurder,
            String year, String month, String day) {
        // A mass murder uses a fixed key with no victim argument. Otherwise the victim becomes the
        // single argument of HOMICIDE_KEY, which guilt-based checks can then inspect.
        Component guilt = massMurder
                ? Component.m_237115_("jujutsu.message.higuruma15")
                : Component.m_237110_(HOMICIDE_KEY, victim);
        return serialize(accusation(accused, guilt,
                Component.m_237115_("text.minecraft"), date(year, month, day)));
    }

    public static String dumping(Component accused, Component item, String year, String month,
            String day) {
        return serialize(accusation(accused,
                Component.m_237110_(DUMPING_KEY, item),
                Component.m_237115_("text.minecraft"), date(year, month, day)));
    }

    public static String possession(Component accused, Component item, boolean explosive,
            String year, String month, String day) {
        // Explosive items are shown dark red under EXPLOSIVE_KEY. isExplosivePossession later
        // detects them by that key alone.
        Component displayedItem = explosive
                ? item.m_6881_().m_130940_(ChatFormatting.DARK_RED) : item;
        String key = explosive ? EXPLOSIVE_KEY : DEADLY_WEAPON_KEY;
        return serialize(accusation(accused, Component.m_237110_(key, displayedItem),
                Component.m_237115_("text.minecraft"), date(year, month, day)));
    }

    /**
     * guiltToken is either a homicide token or a plain key. placeToken is a comma-separated list,
     * and dateToken is one or more date tokens joined by "-".
     */
    public static String preset(Component accused, String guiltToken, String placeToken,
            String dateToken) {
        return serialize(accusation(accused, presetGuilt(guiltToken),
                tokenComponents(placeToken), dateTokenComponents(dateToken)));
    }

    public static boolean matchesDumpedItem(String serialized, Component item) {
        // An empty string means there is no entry. A malformed non-empty string still throws from
        // deserialize or guilt.
        if (serialized.isEmpty()) {
            return false;
        }
        Component guilt = guilt(deserialize(serialized));
        if (guilt.m_214077_() instanceof TranslatableContents contents
                && DUMPING_KEY.equals(contents.m_237508_())
                && contents.m_237523_().length == 1
                && contents.m_237523_()[0] instanceof Component existingItem) {
            // Compares the JSON of both items, so the name, style and any other serialized detail
            // must match exactly for a true result.
            return Objects.equals(Component.Serializer.m_130703_(existingItem),
                    Component.Serializer.m_130703_(item));
        }
        return false;
    }

    public static boolean isExplosivePossession(String serialized) {
        // There is no empty check here, unlike matchesDumpedItem: an empty or malformed string
        // throws.
        Component guilt = guilt(deserialize(serialized));
        return guilt.m_214077_() instanceof TranslatableContents contents
                && EXPLOSIVE_KEY.equals(contents.m_237508_());
    }

    public static MutableComponent withAccused(String serialized, Component accused) {
        Component accusation = deserialize(serialized);
        if (!(accusation.m_214077_() instanceof TranslatableContents contents)
                || !ACCUSATION_KEY.equals(contents.m_237508_())
                || contents.m_237523_().length != 4) {
            throw new IllegalStateException("Invalid Higuruma accusation Component");
        }
        // The argument array is cloned before index 0 is replaced, so the deserialized contents
        // keep their own array.
        Object[] args = contents.m_237523_().clone();
        args[0] = accused;
        // The stored accusation's style is carried onto the rebuilt component.
        return Component.m_237110_(ACCUSATION_KEY, args).m_6270_(accusation.m_7383_());
    }

    public static Component deserialize(String serialized) {
        Component component = Component.Serializer.m_130701_(serialized);
        // Turns a failed parse into an exception, so callers never get null.
        if (component == null) {
            throw new IllegalStateException("Invalid Higuruma crime Component JSON");
        }
        return component;
    }

    private static MutableComponent accusation(Component accused, Component guilt,
            Component place, Component date) {
        return Component.m_237110_(ACCUSATION_KEY, accused, guilt, place, date);
    }

    private static MutableComponent date(String year, String month, String day) {
        // Accepts a month with or without the prefix: "05" becomes "text.month.05", and
        // "text.month.05" is kept as it is.
        String monthKey = month.startsWith("text.month.") ? month : "text.month." + month;
        return Component.m_237110_(DATE_KEY, Component.m_237113_(year),
                Component.m_237115_(monthKey), Component.m_237113_(day));
    }

    private static Component presetGuilt(String token) {
        // For example, "{{jja-homicide|a, b}}" yields victims "a, b", which tokenComponents
        // renders as two literals. HOMICIDE_TOKEN itself yields the literal "[entity]", since it
        // has no dot.
        if (token.startsWith("{{jja-homicide|") && token.endsWith("}}")) {
            String victims = token.substring("{{jja-homicide|".length(), token.length() - 2);
            return Component.m_237110_(HOMICIDE_KEY, tokenComponents(victims));
        }
        return Component.m_237115_(token);
    }

    private static Component dateTokenComponents(String token) {
        MutableComponent result = Component.m_237119_();
        // Splits only on a "-" between "}}" and "{{", so hyphens inside fields do not split.
        // "{{jja-date|y1|m1|d1}}-{{jja-date|y2|m2|d2}}" gives two dates joined by a literal "-". A
        // limit of -1 keeps empty trailing pieces, which then fail the prefix check.
        String[] dates = token.split("(?<=\\}\\})-(?=\\{\\{)", -1);
        for (int index = 0; index < dates.length; index++) {
            if (index > 0) {
                result.m_7220_(Component.m_237113_("-"));
            }
            String value = dates[index];
            if (!value.startsWith("{{jja-date|") || !value.endsWith("}}")) {
                throw new IllegalStateException("Invalid Higuruma date token: " + token);
            }
            // A limit of -1 keeps empty fields, so "a||b" gives three fields and passes, while
            // "a|b" throws.
            String[] fields = value.substring("{{jja-date|".length(), value.length() - 2).split("\\|", -1);
            if (fields.length != 3) {
                throw new IllegalStateException("Invalid Higuruma date token: " + token);
            }
            result.m_7220_(date(fields[0], fields[1], fields[2]));
        }
        return result;
    }

    private static Component tokenComponents(String token) {
        MutableComponent result = Component.m_237119_();
        // For example, "entity.a.b, foo" gives a translatable for the dotted piece, then ", ",
        // then the literal "foo". Any piece with a dot is taken as a translation key.
        String[] values = token.split(", ", -1);
        for (int index = 0; index < values.length; index++) {
            if (index > 0) {
                result.m_7220_(Component.m_237113_(", "));
            }
            String value = values[index];
            result.m_7220_(value.contains(".") ? Component.m_237115_(value) : Component.m_237113_(value));
        }
        return result;
    }

    private static Component guilt(Component accusation) {
        // Argument index 1 is the guilt slot in the accusation order set by accusation.
        if (accusation.m_214077_() instanceof TranslatableContents contents
                && ACCUSATION_KEY.equals(contents.m_237508_())
                && contents.m_237523_().length == 4
                && contents.m_237523_()[1] instanceof Component guilt) {
            return guilt;
        }
        throw new IllegalStateException("Invalid Higuruma accusation Component");
    }

    private static String serialize(Component component) {
        return Component.Serializer.m_130703_(component);
    }
}
