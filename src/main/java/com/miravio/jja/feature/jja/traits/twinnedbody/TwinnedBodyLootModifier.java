/*
 * Global loot modifier that may add one configured item to the loot of matching tables. The codec
 * reads an item id, a chance and two route lists, each optional with a default, and
 * TwinnedBodyLootRouteRules decides whether a table matches. Only then is one random draw from the
 * loot context compared with the chance. With the default empty route lists no table matches, so
 * the data must supply table_ids or path_prefixes.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

public final class TwinnedBodyLootModifier extends LootModifier {
	private static final ResourceLocation DEFAULT_ITEM_ID = ResourceLocation.fromNamespaceAndPath("jja", "item_master_twinned_body");
	/**
	 * Each absent field falls back: item to jja:item_master_twinned_body, chance to the shared
	 * drop chance, and both route lists to empty.
	 */
	public static final Codec<TwinnedBodyLootModifier> CODEC = RecordCodecBuilder.create(instance -> codecStart(instance).and(instance.group(
			ResourceLocation.f_135803_.optionalFieldOf("item", DEFAULT_ITEM_ID).forGetter(modifier -> modifier.itemId),
			Codec.DOUBLE.optionalFieldOf("chance", TwinnedBodyDropChance.SIX_EYES_LOOT_TABLE_CHANCE).forGetter(modifier -> modifier.chance),
			ResourceLocation.f_135803_.listOf().optionalFieldOf("table_ids", List.of()).forGetter(modifier -> modifier.tableIds),
			Codec.STRING.listOf().optionalFieldOf("path_prefixes", List.of()).forGetter(modifier -> modifier.pathPrefixes)
	)).apply(instance, TwinnedBodyLootModifier::new));

	private final ResourceLocation itemId;
	private final double chance;
	private final List<ResourceLocation> tableIds;
	private final List<String> pathPrefixes;

	public TwinnedBodyLootModifier(LootItemCondition[] conditions, ResourceLocation itemId, double chance,
								   List<ResourceLocation> tableIds, List<String> pathPrefixes) {
		super(conditions);
		this.itemId = itemId;
		this.chance = chance;
		// The lists are copied into unmodifiable lists, so later changes to the decoded input
		// cannot alter routing; List.copyOf also rejects null elements.
		this.tableIds = List.copyOf(tableIds);
		this.pathPrefixes = List.copyOf(pathPrefixes);
	}

	@Override
	public Codec<? extends IGlobalLootModifier> codec() {
		// Returns the registered codec, so the modifier is encoded under its registry name.
		return TwinnedBodyLootModifiers.STEVENSON_SCREEN.get();
	}

	@Override
	protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		if (!matchesRoute(context.getQueriedLootTableId())) {
			return generatedLoot;
		}
		// A chance of zero or less never draws; otherwise a draw below the chance adds the item,
		// so with chance 0.25 a draw of 0.1 adds it and a draw of 0.25 does not.
		if (chance <= 0.0D || context.m_230907_().m_188500_() >= chance) {
			return generatedLoot;
		}
		// A null registry lookup falls back to Items.f_41852_, which the next check skips, so that
		// id adds nothing instead of failing.
		Item item = Optional.ofNullable(ForgeRegistries.ITEMS.getValue(itemId)).orElse(Items.f_41852_);
		if (item != Items.f_41852_) {
			generatedLoot.add(new ItemStack(item));
		}
		return generatedLoot;
	}

	boolean matchesRoute(ResourceLocation lootTableId) {
		return TwinnedBodyLootRouteRules.matchesRoute(lootTableId, tableIds, pathPrefixes);
	}
}
