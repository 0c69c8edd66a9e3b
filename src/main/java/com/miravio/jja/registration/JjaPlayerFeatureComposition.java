/*
 * Installs player-feature adapters. Double-jump observations are forwarded to
 * DoubleJumpProgression, and FlyEquipmentContext gets an Access implementation. Each Access method
 * delegates straight to Curios equipment reads, player hand state or the twinned-body extra-hand
 * inventory, and the implementation keeps no state of its own.
 */
package com.miravio.jja.registration;

import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.equipment.curios.CuriosEquipmentReadService;
import com.miravio.jja.jujutsu.progression.mobility.DoubleJumpProgression;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandInventoryService;
import com.miravio.jja.player.mobility.DoubleJumpObservation;
import com.miravio.jja.player.mobility.fly.FlyEquipmentContext;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Wiring for player feature adapters and context access.
 */
final class JjaPlayerFeatureComposition {
    private JjaPlayerFeatureComposition() {
    }

    static void install() {
        // Every observed double jump is forwarded to DoubleJumpProgression::observeDoubleJump as a
        // method reference.
        DoubleJumpObservation.install(DoubleJumpProgression::observeDoubleJump);
        FlyEquipmentContext.install(new FlyEquipmentContext.Access() {
            @Override
            public void visitManagedChestItems(LivingEntity player,
                                               Consumer<ItemStack> consumer) {
                // Only the managed Curios stacks that CuriosEquipmentReadService also reports as
                // managed for the CHEST slot reach the consumer, and other managed stacks are
                // skipped. The consumer may therefore run zero or several times for one call.
                CuriosEquipmentReadService.visitManagedCuriosStacks(player, stack -> {
                    if (CuriosEquipmentReadService.isManagedForEquipmentSlot(stack, EquipmentSlot.CHEST)) {
                        consumer.accept(stack);
                    }
                });
            }

            @Override
            public ItemStack resolveEquipment(LivingEntity player,
                                              EquipmentSlot slot,
                                              ItemStack fallback) {
                // The fallback stack is passed through unchanged, and the service decides whether
                // the Curios item or the fallback is returned.
                return CuriosEquipmentReadService.resolveEquipmentRead(player, slot, fallback);
            }

            @Override
            public ItemStack resolveUsableMainHandItem(LivingEntity player) {
                return PlayerHandState.resolveUsableMainHandItem(player);
            }

            @Override
            public ItemStack resolveUsableOffhandItem(LivingEntity player) {
                return PlayerHandState.resolveUsableOffhandItem(player);
            }

            @Override
            public boolean hasUsableExtraHandMatching(Player player, Predicate<ItemStack> predicate) {
                // Unlike the other methods, this one takes a Player rather than a LivingEntity,
                // and it hands the predicate to the extra-hand service unchanged.
                return TwinnedBodyExtraHandInventoryService.hasUsableExtraHandMatching(player, predicate);
            }
        });
    }
}
