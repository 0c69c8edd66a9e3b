package com.miravio.jja.player.jjc;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Detached copy of JJC's per-player variables. Field names follow JJC's own, so code written
 * against the capability reads the same. Changes stay local until they are written back.
 */
public final class JjcPlayerState {
    public boolean flag_shift;
    public boolean flag_sukuna;
    public boolean FlagSixEyes;
    public boolean noChangeTechnique;
    public boolean PassiveTechnique;
    public boolean PhysicalAttack;
    public boolean PlayerFlag_A;
    public boolean PlayerFlag_B;
    public boolean SecondTechnique;
    public boolean use_mainSkill;
    public double cnt_curse1;
    public double friend_num_keep;
    public double PlayerCharge;
    public double PlayerCursePower;
    public double PlayerCursePowerChange;
    public double PlayerCursePowerFormer;
    public double PlayerCursePowerMAX;
    public double PlayerCurseTechnique;
    public double PlayerCurseTechnique2;
    public double PlayerExperience;
    public double PlayerFame;
    public double PlayerLevel;
    public double PlayerProfession;
    public double PlayerSelectCurseTechnique;
    public double PlayerSelectCurseTechniqueCost;
    public double PlayerSelectCurseTechniqueCostOrgin;
    public double PlayerTechniqueUsedNumber;
    public String OVERLAY1 = "";
    public String OVERLAY2 = "";
    public String OverlayCost = "";
    public String OverlayCursePower = "";
    public String PlayerSelectCurseTechniqueName = "";
    public ItemStack BodyItem = ItemStack.f_41583_;

    private final Consumer<JjcPlayerState> writeBack;
    private final BiConsumer<JjcPlayerState, Entity> writeBackAndSync;

    /**
     * writeBack copies this state into its source; writeBackAndSync does the same and then syncs
     * the source to the given entity.
     */
    public JjcPlayerState(Consumer<JjcPlayerState> writeBack, BiConsumer<JjcPlayerState, Entity> writeBackAndSync) {
        this.writeBack = Objects.requireNonNull(writeBack, "writeBack");
        this.writeBackAndSync = Objects.requireNonNull(writeBackAndSync, "writeBackAndSync");
    }

    /**
     * A state with no source: writes and syncs go nowhere.
     */
    public static JjcPlayerState detached() {
        return new JjcPlayerState(state -> {
        }, (state, entity) -> {
        });
    }

    /**
     * Writes every field back into the source without syncing.
     */
    public void commit() {
        writeBack.accept(this);
    }

    /**
     * Writes every field back into the source and syncs it to the entity, like JJC's own
     * syncPlayerVariables.
     */
    public void syncPlayerVariables(Entity entity) {
        writeBackAndSync.accept(this, entity);
    }
}
