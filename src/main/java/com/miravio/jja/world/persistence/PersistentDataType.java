/*
 * Describes how one Java value type is stored as a single named element inside a CompoundTag. Each
 * type pairs a tag-type id, a default supplier, and a reader and writer that touch only the key
 * "value" of a temporary carrier compound. read and write move the element between that carrier
 * and the caller's key, and isStoredIn lets a caller test the element's tag type before reading.
 */
package com.miravio.jja.world.persistence;

import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

/** Shared persistent-data value types used by durable JJA/JJC state. */
public final class PersistentDataType<T> {
	public static final PersistentDataType<Boolean> BOOLEAN = of(1, () -> false,
			tag -> tag.m_128471_("value"), (tag, value) -> tag.m_128379_("value", value));
	public static final PersistentDataType<Integer> INT = of(3, () -> 0,
			tag -> tag.m_128451_("value"), (tag, value) -> tag.m_128405_("value", value));
	public static final PersistentDataType<Long> LONG = of(4, () -> 0L,
			tag -> tag.m_128454_("value"), (tag, value) -> tag.m_128356_("value", value));
	public static final PersistentDataType<Float> FLOAT = of(5, () -> 0.0F,
			tag -> tag.m_128457_("value"), (tag, value) -> tag.m_128350_("value", value));
	public static final PersistentDataType<Double> DOUBLE = of(6, () -> 0.0,
			tag -> tag.m_128459_("value"), (tag, value) -> tag.m_128347_("value", value));
	public static final PersistentDataType<String> STRING = of(8, () -> "",
			tag -> tag.m_128461_("value"), (tag, value) -> tag.m_128359_("value", value));
	/**
	 * Stored as a JSON string through Component.Serializer, with the same id, 8, as STRING, so
	 * isStoredIn gives the same answer for both; read then throws IllegalStateException if the
	 * serializer returns null.
	 */
	public static final PersistentDataType<Component> COMPONENT = of(8, Component::m_237119_,
			tag -> deserializeComponent(tag.m_128461_("value")),
			(tag, value) -> tag.m_128359_("value", Component.Serializer.m_130703_(value)));
	/**
	 * The default supplier returns null, so defaultValue() and any key default built from this
	 * type are null.
	 */
	public static final PersistentDataType<UUID> UUID = of(11, () -> null,
			tag -> tag.m_128342_("value"), (tag, value) -> tag.m_128362_("value", value));
	/**
	 * Both reader and writer pass the compound through m_6426_ rather than using the given object
	 * directly.
	 */
	public static final PersistentDataType<CompoundTag> COMPOUND = of(10, CompoundTag::new,
			tag -> tag.m_128469_("value").m_6426_(), (tag, value) -> tag.m_128365_("value", value.m_6426_()));
	/**
	 * The reader casts the element to ListTag, so read throws ClassCastException if the key holds
	 * another kind of tag; calling isStoredIn first avoids that.
	 */
	public static final PersistentDataType<ListTag> LIST = of(9, ListTag::new,
			tag -> ((ListTag) tag.m_128423_("value")).m_6426_(),
			(tag, value) -> tag.m_128365_("value", value.m_6426_()));

	private final int tagType;
	private final Supplier<T> defaultFactory;
	private final Function<CompoundTag, T> reader;
	private final BiConsumer<CompoundTag, T> writer;

	private PersistentDataType(int tagType, Supplier<T> defaultFactory, Function<CompoundTag, T> reader,
			BiConsumer<CompoundTag, T> writer) {
		this.tagType = tagType;
		this.defaultFactory = defaultFactory;
		this.reader = reader;
		this.writer = writer;
	}

	/**
	 * Rejects a null supplier, reader or writer; tagType is not checked and goes to isStoredIn as
	 * given.
	 */
	public static <T> PersistentDataType<T> of(int tagType, Supplier<T> defaultFactory,
			Function<CompoundTag, T> reader, BiConsumer<CompoundTag, T> writer) {
		return new PersistentDataType<>(tagType, Objects.requireNonNull(defaultFactory, "defaultFactory"),
				Objects.requireNonNull(reader, "reader"), Objects.requireNonNull(writer, "writer"));
	}

	public T defaultValue() {
		return defaultFactory.get();
	}

	public boolean isStoredIn(CompoundTag component, String key) {
		return component.m_128425_(key, this.tagType);
	}

	/**
	 * Puts the element at key, passed through m_6426_, into a fresh carrier under "value" and
	 * applies the reader there, so a reader never sees the caller's compound; for example, INT
	 * with key count holding 7 reads 7.
	 */
	public T read(CompoundTag component, String key) {
		CompoundTag carrier = new CompoundTag();
		carrier.m_128365_("value", component.m_128423_(key).m_6426_());
		return reader.apply(carrier);
	}

	/**
	 * The writer fills a fresh carrier under "value", and that element is then put into the
	 * caller's compound at key; for example, INT writing 5 at count leaves the int 5 under count.
	 */
	public void write(CompoundTag component, String key, T value) {
		CompoundTag carrier = new CompoundTag();
		writer.accept(carrier, value);
		component.m_128365_(key, carrier.m_128423_("value"));
	}

	/**
	 * Throws IllegalStateException instead of returning null when Component.Serializer yields null
	 * for the string.
	 */
	private static Component deserializeComponent(String serialized) {
		Component component = Component.Serializer.m_130701_(serialized);
		if (component == null) {
			throw new IllegalStateException("Invalid persistent Component JSON");
		}
		return component;
	}
}
