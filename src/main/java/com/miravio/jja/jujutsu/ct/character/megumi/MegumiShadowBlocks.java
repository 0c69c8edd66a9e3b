/*
 * Holds the shadow block, its item and its block entity type as replaceable suppliers. Each starts
 * as a supplier that throws IllegalStateException naming the missing content, and install swaps in
 * real suppliers. The item and block entity factories read SHADOW_BLOCK, so they must not run
 * before install has set it.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class MegumiShadowBlocks {
    public static Supplier<Block> SHADOW_BLOCK = uninitialized("shadow_block");
    public static Supplier<Item> SHADOW_BLOCK_ITEM = uninitialized("shadow_block item");
    public static Supplier<BlockEntityType<ShadowBlockEntity>> SHADOW_BLOCK_ENTITY =
            uninitialized("shadow_block entity");

    private MegumiShadowBlocks() {
    }

    public static Block createShadowBlock() {
        return JjcShadowBlockFactory.create();
    }

    public static Item createShadowBlockItem() {
        return new BlockItem(SHADOW_BLOCK.get(), new Item.Properties());
    }

    public static BlockEntityType<ShadowBlockEntity> createShadowBlockEntityType() {
        return BlockEntityType.Builder.m_155273_(ShadowBlockEntity::new, SHADOW_BLOCK.get())
                .m_58966_(null);
    }

    /**
     * Checks the arguments one at a time, so a null item throws after SHADOW_BLOCK is already
     * replaced while the item and entity suppliers stay unchanged.
     */
    public static void install(Supplier<Block> block, Supplier<Item> item,
            Supplier<BlockEntityType<ShadowBlockEntity>> blockEntityType) {
        SHADOW_BLOCK = Objects.requireNonNull(block, "block");
        SHADOW_BLOCK_ITEM = Objects.requireNonNull(item, "item");
        SHADOW_BLOCK_ENTITY = Objects.requireNonNull(blockEntityType, "blockEntityType");
    }

    private static <T> Supplier<T> uninitialized(String id) {
        return () -> {
            throw new IllegalStateException("JJA content has not been registered: " + id);
        };
    }
}
