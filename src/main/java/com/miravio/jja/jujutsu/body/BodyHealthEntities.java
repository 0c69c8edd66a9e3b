/*
 * Holds the entity type used for body-part drops and builds the type that registration code
 * installs. BODY_PART_DROP throws until installBodyPartDrop replaces it, so registerAttributes and
 * any other reader must run after installation.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;

public final class BodyHealthEntities {
    /**
     * The placeholder supplier throws IllegalStateException naming "body_part_drop" on get().
     */
    public static Supplier<EntityType<BodyPartDropEntity>> BODY_PART_DROP = uninitialized("body_part_drop");

    private BodyHealthEntities() {
    }

    public static EntityType<BodyPartDropEntity> createBodyPartDropType() {
        // Builds the type through the builder chain with the BodyPartDropEntity constructor in
        // MobCategory.MISC and the "body_part_drop" id; calling it does not register or install
        // anything.
        return EntityType.Builder.m_20704_(BodyPartDropEntity::new, MobCategory.MISC)
                .m_20699_(0.5F, 0.75F)
                .m_20702_(32)
                .m_20717_(10)
                .m_20712_("body_part_drop");
    }

    public static void installBodyPartDrop(Supplier<EntityType<BodyPartDropEntity>> type) {
        // Rejects a null supplier at install time rather than letting a later get() fail.
        BODY_PART_DROP = Objects.requireNonNull(type, "type");
    }

    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(BODY_PART_DROP.get(), BodyPartDropEntity.createAttributes().m_22265_());
    }

    private static <T> Supplier<T> uninitialized(String id) {
        return () -> {
            throw new IllegalStateException("JJA content has not been registered: " + id);
        };
    }
}
