package com.miravio.jja.feature.admin.command;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Formats current JJA player stats into localized boolean, text, and number chat lines.
 */
public final class JjaStatFormatter {
  /**
   * Stores the translation key used when a stat value is absent.
   */
  public static final String NONE_KEY="message.jja.stat.none";

  /**
   * Stores the translation key for the CE color stat row.
   */
  public static final String CE_COLOR_KEY="message.jja.stat.ce_color";

  /**
   * Stores the translation key for the attack-target stat row.
   */
  public static final String ATTACK_TARGET_KEY="message.jja.stat.attack_target";

  /**
   * Stores the translation key for the curtain-radius stat row.
   */
  public static final String CURTAIN_RADIUS_KEY="message.jja.stat.curtain_radius";

  /**
   * Stores the translation key for the RCT-output talent stat row.
   */
  public static final String TALENT_RCT_OUTPUT_KEY="message.jja.stat.talent_rct_output";

  /**
   * Stores the translation key for the CE pool talent stat row.
   */
  public static final String TALENT_CE_POOL_KEY="message.jja.stat.talent_ce_pool";

  /**
   * Stores the translation key for the prodigy talent stat row.
   */
  public static final String TALENT_PRODIGY_KEY="message.jja.stat.talent_prodigy";

  /**
   * Prevents instantiation of this utility class.
   */
  private JjaStatFormatter() {

  }

  /**
   * Formats a numeric stat value, rounded to the nearest whole number, with its localized stat label.
   */
  public static Component formatNumber(String messageKey,double value) {
    // Math.round returns a long, so the label argument is always a whole number. Halves round
    // toward positive infinity: 2.5 gives 3 and -2.5 gives -2. NaN gives 0.
    return Component.m_237110_(Objects.requireNonNull(messageKey),Math.round(value));
  }

  /**
   * Formats a text stat value with its localized stat label.
   */
  public static Component formatText(String messageKey,Component value) {
    // A null key or value throws NullPointerException here instead of producing a component.
    return Component.m_237110_(Objects.requireNonNull(messageKey),Objects.requireNonNull(value));
  }

  /**
   * Formats a text stat value with its localized stat label using the plain text component overload.
   */
  public static Component formatText(String messageKey,String value) {
    // The string is wrapped as given and is not used as a translation key.
    return formatText(messageKey,Component.m_237113_(Objects.requireNonNull(value)));
  }

  /**
   * Formats a boolean stat value with its localized stat label.
   */
  public static Component formatBoolean(String messageKey,boolean value) {
    // The value text comes from Boolean.toString, so it is always "true" or "false" whatever the
    // client language. A null key throws NullPointerException.
    return ((MutableComponent)Objects.requireNonNull(Component.m_237115_(Objects.requireNonNull(messageKey))))
        .m_7220_(Objects.requireNonNull(Component.m_237113_(": ")))
        .m_7220_(Objects.requireNonNull(Component.m_237113_(Boolean.toString(value))));
  }

  /**
   * Returns the shared translated text used when a stat value is not set.
   */
  public static Component none() {
    return Component.m_237115_(NONE_KEY);
  }
}
