/*
 * Picks the player an admin command acts on: an explicit target wins, and otherwise the command
 * source itself is used when it is a server player.
 */
package com.miravio.jja.admin.command;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * 管理员命令中解析目标玩家的共享辅助方法。
 */
public final class CommandTargets {
    private CommandTargets() {
    }

    /**
     * 返回指定玩家，或从命令主体解析当前玩家。
     *
     * @param source 命令来源
     * @param target 显式指定的目标玩家（可为 null）
     * @return 解析后的目标玩家，若无法确定则返回 null
     */
    @Nullable
    public static ServerPlayer resolveOrSelf(CommandSourceStack source, @Nullable ServerPlayer target) {
        if (target != null) {
            return target;
        }
        // Any source that is not a ServerPlayer yields null, so callers must handle a missing
        // target.
        return source.m_81373_() instanceof ServerPlayer player ? player : null;
    }
}
