/*
 * Builds the shared "rawName: value" text lines for admin stat output. There are variants for
 * numbers, prebuilt components and booleans, plus a "none" placeholder for fields with no data.
 */
package com.miravio.jja.admin.command;

import java.util.Objects;

import net.minecraft.network.chat.Component;

/**
 * 管理员命令统一使用的统计字段输出格式。
 */
public final class JjaStatFormatter {
    private JjaStatFormatter() {
    }

    /**
     * 输出一个四舍五入的数值字段，格式为 rawName: value。
     */
    public static Component formatRawNumber(String rawName, double value) {
        // Math.round rounds half up to a long, so 2.5 prints as 3 and -2.5 as -2. A null rawName
        // throws NullPointerException before any text is built.
        return Component.m_237113_(Objects.requireNonNull(rawName) + ": " + Math.round(value));
    }

    /**
     * 输出一个已经构建好的 Component 字段，格式为 rawName: value。
     */
    public static Component formatRawText(String rawName, Component value) {
        return Component.m_237113_(Objects.requireNonNull(rawName) + ": ").m_7220_(value);
    }

    /**
     * 输出一个布尔字段，格式为 rawName: true/false。
     */
    public static Component formatRawBoolean(String rawName, boolean value) {
        return Component.m_237113_(Objects.requireNonNull(rawName) + ": " + Boolean.toString(value));
    }

    /**
     * 当字段无数据时使用的占位文本。
     */
    public static Component none() {
        return Component.m_237113_("none");
    }
}
