/*
 * Maps a declared JjcItem to a registered Item by looking up the jujutsucraft namespace with the
 * item's registry path.
 */
package com.miravio.jja.integration.jjc.item;

import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItemPort;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Resolves explicitly declared JJC items at the registry boundary. */
public final class JjcItemAdapter implements JjcItemPort {
    @Override
    public Item resolve(JjcItem item) {
        // No fallback is applied here; an unregistered path yields whatever findItem returns.
        return GameContentRegistry.findItem(ResourceLocation.fromNamespaceAndPath(
                "jujutsucraft",
                item.registryPath()));
    }
}
