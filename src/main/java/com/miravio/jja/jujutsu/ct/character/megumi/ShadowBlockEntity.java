/*
 * Keeps the record a shadow block holds about its placement: set once by initialize, refreshed by
 * markOwnerTouch, and written to and read back from a compound tag under six fixed keys. The
 * replaced block state travels as text from BlockStateParser and is parsed back in parseState,
 * which falls back to the default state when the text is blank or fails to parse. The owner and
 * the replaced block-entity tag are optional; their keys are written only when set, so reading a
 * tag without them leaves both null. createdTick and lastOwnerTouch both start at the game time
 * given to initialize.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of a shadow block: who owns it, which block (and block-entity data) it replaced,
 * when the owner last touched it, and whether a domain placed it.
 */
public final class ShadowBlockEntity extends BlockEntity {
    /**
     * Keys shared by the write and read methods below; a field only round-trips if both sides use
     * the same key.
     */
    private static final String KEY_OWNER = "owner";
    private static final String KEY_ORIGINAL_STATE = "original_state";
    private static final String KEY_ORIGINAL_BLOCK_ENTITY = "original_block_entity";
    private static final String KEY_CREATED_TICK = "created_tick";
    private static final String KEY_LAST_OWNER_TOUCH = "last_owner_touch";
    private static final String KEY_DOMAIN_SOURCE = "domain_source";

    @Nullable
    private UUID ownerId;
    /**
     * Default used until initialize or a tag read sets the real replaced state.
     */
    private BlockState originalState = Blocks.f_50016_.m_49966_();
    @Nullable
    private CompoundTag originalBlockEntityTag;
    private long createdTick;
    private long lastOwnerTouch;
    private boolean domainSource;

    public ShadowBlockEntity(BlockPos pos, BlockState state) {
        super(MegumiShadowBlocks.SHADOW_BLOCK_ENTITY.get(), pos, state);
    }

    /** Records what the shadow replaced; the owner counts as having touched it now. */
    public void initialize(UUID ownerId, BlockPos pos, BlockState originalState,
            @Nullable CompoundTag originalBlockEntityTag, long gameTime, boolean domainSource) {
        this.ownerId = ownerId;
        // A null state falls back to the default, so originalState is not null after initialize.
        this.originalState = originalState == null ? Blocks.f_50016_.m_49966_() : originalState;
        this.originalBlockEntityTag = originalBlockEntityTag == null ? null : originalBlockEntityTag.m_6426_();
        this.createdTick = gameTime;
        // Touch time starts equal to the creation time, so a fresh shadow counts as touched at its
        // creation tick.
        this.lastOwnerTouch = gameTime;
        this.domainSource = domainSource;
        m_6596_();
    }

    /**
     * Returns false while no owner is set, whatever the candidate is, including null.
     */
    public boolean isOwnedBy(@Nullable UUID candidate) {
        return ownerId != null && ownerId.equals(candidate);
    }

    public void markOwnerTouch(long gameTime) {
        lastOwnerTouch = gameTime;
        m_6596_();
    }

    @Nullable
    public UUID ownerId() {
        return ownerId;
    }

    public BlockState originalState() {
        return originalState;
    }

    @Nullable
    public CompoundTag originalBlockEntityTag() {
        return originalBlockEntityTag == null ? null : originalBlockEntityTag.m_6426_();
    }

    public long createdTick() {
        return createdTick;
    }

    public long lastOwnerTouch() {
        return lastOwnerTouch;
    }

    public boolean domainSource() {
        return domainSource;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The owner key is read only when the presence check passes; otherwise the owner is
        // cleared to null rather than kept from before.
        ownerId = tag.m_128403_(KEY_OWNER) ? tag.m_128342_(KEY_OWNER) : null;
        originalState = parseState(tag.m_128461_(KEY_ORIGINAL_STATE));
        // The nested tag is read only when its key passes the check, else the field becomes null,
        // matching the write side that skips a null tag.
        originalBlockEntityTag = tag.m_128441_(KEY_ORIGINAL_BLOCK_ENTITY)
                ? tag.m_128469_(KEY_ORIGINAL_BLOCK_ENTITY).m_6426_() : null;
        createdTick = tag.m_128454_(KEY_CREATED_TICK);
        lastOwnerTouch = tag.m_128454_(KEY_LAST_OWNER_TOUCH);
        domainSource = tag.m_128471_(KEY_DOMAIN_SOURCE);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // No owner key is written for an ownerless shadow, which reads back as a null owner.
        if (ownerId != null) {
            tag.m_128362_(KEY_OWNER, ownerId);
        }
        // The state is stored as its parser text, so it must be parseable again by parseState on
        // read.
        tag.m_128359_(KEY_ORIGINAL_STATE, BlockStateParser.m_116769_(originalState));
        if (originalBlockEntityTag != null) {
            tag.m_128365_(KEY_ORIGINAL_BLOCK_ENTITY, originalBlockEntityTag.m_6426_());
        }
        tag.m_128356_(KEY_CREATED_TICK, createdTick);
        tag.m_128356_(KEY_LAST_OWNER_TOUCH, lastOwnerTouch);
        tag.m_128379_(KEY_DOMAIN_SOURCE, domainSource);
    }

    /** Unknown or empty names restore as air. */
    private static BlockState parseState(String name) {
        // A blank name, such as when the key was never written, yields the default state without
        // trying to parse.
        if (name == null || name.isBlank()) {
            return Blocks.f_50016_.m_49966_();
        }
        try {
            return BlockStateParser.m_245437_(
                    RegistryAccess.m_206165_(BuiltInRegistries.f_257047_).m_255025_(Registries.f_256747_),
                    name, false).f_234748_();
        } catch (CommandSyntaxException exception) {
            // A name that fails to parse also yields the default state instead of throwing out of
            // the tag read.
            return Blocks.f_50016_.m_49966_();
        }
    }
}
