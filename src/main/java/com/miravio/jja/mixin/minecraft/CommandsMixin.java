package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.CommandsAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The command flow of performPrefixedCommand: the flow decided at HEAD (shared between the handlers)
 * gives the command text that runs, may replace its parse with a no-op, and may silence its result.
 */
@Mixin(Commands.class)
public abstract class CommandsMixin {
    /** At HEAD the command text becomes the CE-particle remapped one, and the flow is decided for its source. */
    @ModifyVariable(method = "m_230957_", at = @At("HEAD"), argsOnly = true, remap = false, require = 1)
    private String jja$resolveCommandFlow(String command, @Local(argsOnly = true) CommandSourceStack source,
                                          @Share("jja$commandFlow") LocalRef<CommandsAdapter.CommandFlowCorrection> flow) {
        CommandsAdapter.CommandFlowCorrection correction = CommandsAdapter.resolveCommandFlow(source, command);
        flow.set(correction);
        return correction.command();
    }

    /** The dispatcher's parse of the command (place inferred: the one parse call there). */
    @ModifyExpressionValue(
            method = "m_230957_",
            at = @At(value = "INVOKE", target = "Lcom/mojang/brigadier/CommandDispatcher;parse(Ljava/lang/String;Ljava/lang/Object;)Lcom/mojang/brigadier/ParseResults;"),
            remap = false,
            require = 1
    )
    private ParseResults<CommandSourceStack> jja$resolveParsedCommand(ParseResults<CommandSourceStack> parsed,
            @Share("jja$commandFlow") LocalRef<CommandsAdapter.CommandFlowCorrection> flow) {
        return CommandsAdapter.resolveParsedCommand(flow.get(), parsed);
    }

    @ModifyReturnValue(method = "m_230957_", at = @At("RETURN"), remap = false, require = 1)
    private int jja$resolveCommandResult(int result,
                                         @Share("jja$commandFlow") LocalRef<CommandsAdapter.CommandFlowCorrection> flow) {
        return CommandsAdapter.resolveCommandResult(flow.get(), result);
    }
}
