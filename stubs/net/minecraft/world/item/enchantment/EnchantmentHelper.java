// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper: only the members this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int m_44856_(Iterable<ItemStack> stacks, DamageSource source) {
        // Fixed 0 here; the game adds up the stacks' protection enchantments against the source.
        return 0;
    }

    public static int m_44918_(LivingEntity entity) {
        return 0;
    }
}
