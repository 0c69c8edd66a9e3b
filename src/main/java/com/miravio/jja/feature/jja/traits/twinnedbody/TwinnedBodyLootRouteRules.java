/*
 * Decides whether a loot table id falls under a modifier's route: an exact id in the table list
 * matches first, then any path prefix in one of three forms. With both lists empty, nothing
 * matches.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class TwinnedBodyLootRouteRules {
	private TwinnedBodyLootRouteRules() {
	}

	public static boolean matchesRoute(ResourceLocation lootTableId, List<ResourceLocation> tableIds, List<String> pathPrefixes) {
		if (tableIds.contains(lootTableId)) {
			return true;
		}
		return pathPrefixes.stream().anyMatch(prefix -> matchesPrefix(lootTableId, prefix));
	}

	static boolean matchesPrefix(ResourceLocation lootTableId, String prefix) {
		// "namespace:" matches the whole namespace
		if (prefix.endsWith(":")) {
			return lootTableId.m_135827_().equals(prefix.substring(0, prefix.length() - 1));
		}
		// With a colon inside, the part before it must equal the namespace and the rest must start
		// the path, so 'minecraft:chests/' matches minecraft:chests/simple_dungeon but not the
		// same path in another namespace.
		int namespaceSeparator = prefix.indexOf(':');
		if (namespaceSeparator >= 0) {
			String namespace = prefix.substring(0, namespaceSeparator);
			String pathPrefix = prefix.substring(namespaceSeparator + 1);
			return lootTableId.m_135827_().equals(namespace) && lootTableId.m_135815_().startsWith(pathPrefix);
		}
		// With no colon the prefix tests only the path, so 'chests/' matches in any namespace.
		return lootTableId.m_135815_().startsWith(prefix);
	}
}
