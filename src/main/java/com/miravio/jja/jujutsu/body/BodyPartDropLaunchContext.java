package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/** Immutable launch inputs for one body part drop. */
record BodyPartDropLaunchContext(Vec3 baseVelocity, Vec3 ownerCenter, @Nullable Vec3 attackerCenter,
        Vec3 netKnockback, double standardMaxHealth, double ownerWidth, double ownerHeight, float ownerYaw) {
}
