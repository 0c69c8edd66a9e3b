/*
 * Gives command handling two checks: JjaDomainApi decides cancellation from the source's
 * m_81373_() value, and CEParticleRemapService may rewrite the command text.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.jja.resource.ce.CEParticleRemapService;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;

public final class CommandsHook {
    private CommandsHook() {}

    public static boolean shouldCancelCommand(CommandSourceStack source, @Nullable String command) {
        // A null source never cancels the command.
        return source != null && JjaDomainApi.shouldCancelCommand(source.m_81373_(), command);
    }

    @Nullable
    public static String remapCeParticleCommand(@Nullable String command) {
        return CEParticleRemapService.remapCursePowerParticleCommand(command);
    }
}
