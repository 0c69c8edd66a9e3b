// Stand-in for Forge's net.minecraftforge.common.crafting.CraftingHelper: keeps registered condition serializers.
package net.minecraftforge.common.crafting;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;

public final class CraftingHelper {
    private static final Map<ResourceLocation, IConditionSerializer<?>> CONDITIONS = new LinkedHashMap<>();

    private CraftingHelper() {
    }

    public static <T extends ICondition> IConditionSerializer<T> register(IConditionSerializer<T> serializer) {
        ResourceLocation key = serializer.getID();
        if (CONDITIONS.containsKey(key)) {
            throw new IllegalStateException("Duplicate recipe condition serializer: " + key);
        }
        CONDITIONS.put(key, serializer);
        return serializer;
    }

    /** Stand-in only: the registered condition serializers by id. */
    public static Map<ResourceLocation, IConditionSerializer<?>> getConditions() {
        return Collections.unmodifiableMap(CONDITIONS);
    }
}
