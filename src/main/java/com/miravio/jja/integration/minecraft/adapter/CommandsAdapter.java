/*
 * Lets the domain side-effect policy change how a command runs, in three steps used in order.
 * resolveCommandFlow picks the execution mode and remaps CE particle text. resolveParsedCommand
 * swaps in a no-op parse when the mode is not NATIVE. resolveCommandResult replaces the outcome
 * for SILENT_NO_OP. The CommandFlowCorrection record carries the remapped command and the mode
 * between the steps.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.barrier.de.DomainActiveSideEffectPolicy;
import com.miravio.jja.jujutsu.ce.CEParticleRemapService;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.context.CommandContextBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;

public final class CommandsAdapter {
    private CommandsAdapter() {
    }

    /**
     * A null source skips the policy and runs natively, but the command text is still remapped.
     */
    public static CommandFlowCorrection resolveCommandFlow(CommandSourceStack source, @Nullable String command) {
        DomainActiveSideEffectPolicy.CommandExecution execution = source == null
            ? DomainActiveSideEffectPolicy.CommandExecution.NATIVE
            : DomainActiveSideEffectPolicy.resolveCommandExecution(source.m_81373_(), command);
        return resolveCommandFlow(execution, command);
    }

    static CommandFlowCorrection resolveCommandFlow(DomainActiveSideEffectPolicy.CommandExecution execution, @Nullable String command) {
        return new CommandFlowCorrection(CEParticleRemapService.remapCEParticleCommand(command), execution);
    }

    public static ParseResults<CommandSourceStack> resolveParsedCommand(
        CommandFlowCorrection correction,
        ParseResults<CommandSourceStack> parsedCommand
    ) {
        if (correction.execution() == DomainActiveSideEffectPolicy.CommandExecution.NATIVE) {
            return parsedCommand;
        }

        CommandContextBuilder<CommandSourceStack> originalContext = parsedCommand.getContext();
        // The replacement keeps the dispatcher, source and root node, starts at position 0 and
        // runs a command that returns 0, so executing it has no effect.
        CommandContextBuilder<CommandSourceStack> noOpContext = new CommandContextBuilder<>(
            originalContext.getDispatcher(),
            originalContext.getSource(),
            originalContext.getRootNode(),
            0
        ).withCommand(context -> 0);
        return new ParseResults<>(noOpContext);
    }

    /**
     * Only SILENT_NO_OP forces 0; NATIVE and any other mode keep the native result.
     */
    public static int resolveCommandResult(CommandFlowCorrection correction, int nativeResult) {
        return correction.execution() == DomainActiveSideEffectPolicy.CommandExecution.SILENT_NO_OP
            ? 0
            : nativeResult;
    }

    public record CommandFlowCorrection(
        @Nullable String command,
        DomainActiveSideEffectPolicy.CommandExecution execution
    ) {
    }
}
