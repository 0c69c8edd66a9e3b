/*
 * Names the barrier topologies that imbue assignments can be scoped to, and maps stored keys and
 * domain-type options onto them. fromKey returns DEFAULT for unknown or null keys, so every string
 * decodes to some value, and isSpecific separates DEFAULT from the two concrete shapes.
 */
package com.miravio.jja.jujutsu.barrier.de;

enum DomainImbueTopology {
    DEFAULT("default"),
    CLOSED("closed"),
    BARRIERLESS("barrierless");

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
            if (topology.key.equals(key)) {
                return topology;
            }
        }
        return DEFAULT;
    }

    public static DomainImbueTopology fromDomainType(DomainTypeOption option) {
        if (option == DomainTypeOption.CLOSED) {
            return CLOSED;
        }
        return option == DomainTypeOption.BARRIERLESS ? BARRIERLESS : DEFAULT;
    }

    /**
     * Never yields DEFAULT; false maps to CLOSED.
     */
    public static DomainImbueTopology fromBarrierlessDomain(boolean barrierlessDomain) {
        return barrierlessDomain ? BARRIERLESS : CLOSED;
    }
}
