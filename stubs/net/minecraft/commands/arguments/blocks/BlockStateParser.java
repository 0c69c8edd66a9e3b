// Stand-in for Minecraft's net.minecraft.commands.arguments.blocks.BlockStateParser: only the members this mod calls.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Block states have no properties here, so a state is written and read as its block id alone. */
public final class BlockStateParser {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid block id"));

    private BlockStateParser() {
    }

    public static String m_116769_(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        return id == null ? "minecraft:air" : id.toString();
    }

    /**
     * Text from the first '[' or '{' on is dropped and allowNbt is ignored, giving the block's
     * m_49966_ state with null NBT; Minecraft parses those properties and tags.
     */
    public static BlockResult m_245437_(HolderLookup<Block> lookup, String text, boolean allowNbt) throws CommandSyntaxException {
        String id = text;
        int cut = indexOfAny(id, '[', '{');
        if (cut >= 0) {
            id = id.substring(0, cut);
        }
        ResourceLocation location = ResourceLocation.m_135820_(id.trim());
        if (location == null) {
            throw INVALID.create();
        }
        Block block = lookup.m_255043_(ResourceKey.m_135785_(Registries.f_256747_, location))
                .map(holder -> holder.m_203334_())
                .orElseThrow(INVALID::create);
        return new BlockResult(block.m_49966_(), null);
    }

    private static int indexOfAny(String text, char first, char second) {
        int a = text.indexOf(first);
        int b = text.indexOf(second);
        if (a < 0) return b;
        if (b < 0) return a;
        return Math.min(a, b);
    }

    public record BlockResult(BlockState f_234748_, CompoundTag f_234750_) {
    }
}
