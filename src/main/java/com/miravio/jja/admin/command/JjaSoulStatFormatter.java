/*
 * Renders a player's soul condition values as plain text. The output is either a single line with
 * both DEFORMATION and INJURY, or one named condition. Both paths read through value, which prints
 * the raw double without rounding, unlike JjaStatFormatter.
 */
package com.miravio.jja.admin.command;

import com.miravio.jja.jujutsu.soul.SoulCondition;
import com.miravio.jja.jujutsu.soul.SoulConditionStateRepository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 统一格式化 SoulCondition 状态数据。
 */
public final class JjaSoulStatFormatter {
    private JjaSoulStatFormatter() {
    }

    public static Component formatAll(ServerPlayer player) {
        return Component.m_237113_("Soul: deformation=")
                .m_7220_(Component.m_237113_(value(player, SoulCondition.DEFORMATION)))
                .m_7220_(Component.m_237113_(", injury="))
                .m_7220_(Component.m_237113_(value(player, SoulCondition.INJURY)));
    }

    public static Component format(ServerPlayer player, SoulCondition condition) {
        return Component.m_237113_("Soul ")
                .m_7220_(Component.m_237113_(condition.literal()))
                .m_7220_(Component.m_237113_("="))
                .m_7220_(Component.m_237113_(value(player, condition)));
    }

    /**
     * Double.toString keeps the fraction, so 0.25 prints as 0.25 and a whole 3 prints as 3.0.
     */
    private static String value(ServerPlayer player, SoulCondition condition) {
        return Double.toString(SoulConditionStateRepository.get(player, condition));
    }
}
