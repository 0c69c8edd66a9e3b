/*
 * Names a domain's barrier shape for imbue purposes, with a string key for storage. Lookups by key
 * or domain type fall back to DEFAULT when nothing matches, and only CLOSED and OPEN count as
 * specific.
 */
package com.miravio.jja.feature.jja.domain.de;

public enum DomainImbueTopology {
	DEFAULT("default"),
	CLOSED("closed"),
	OPEN("open");

	private final String key;

	DomainImbueTopology(String key) {
		this.key = key;
	}

	public String key() {
		return this.key;
	}

	public boolean isSpecific() {
		return this != DEFAULT;
	}

	public static DomainImbueTopology fromKey(String key) {
		for (DomainImbueTopology topology : values()) {
			// The constant's own key is the receiver, so a null key matches nothing and yields
			// DEFAULT.
			if (topology.key.equals(key)) {
				return topology;
			}
		}
		return DEFAULT;
	}

	public static DomainImbueTopology fromDomainType(DomainTypeOption domainType) {
		if (domainType == DomainTypeOption.BARRIER) {
			return CLOSED;
		}
		if (domainType == DomainTypeOption.OPEN_BARRIER) {
			return OPEN;
		}
		return DEFAULT;
	}

	public static DomainImbueTopology fromOpenBarrier(boolean openBarrier) {
		return openBarrier ? OPEN : CLOSED;
	}
}
