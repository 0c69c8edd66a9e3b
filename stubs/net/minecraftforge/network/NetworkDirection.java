// Stand-in for Forge's net.minecraftforge.network.NetworkDirection: which way a packet travels.
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    PLAY_TO_SERVER(LogicalSide.CLIENT, LogicalSide.SERVER),
    PLAY_TO_CLIENT(LogicalSide.SERVER, LogicalSide.CLIENT),
    LOGIN_TO_SERVER(LogicalSide.CLIENT, LogicalSide.SERVER),
    LOGIN_TO_CLIENT(LogicalSide.SERVER, LogicalSide.CLIENT);

    private final LogicalSide originationSide;
    private final LogicalSide receptionSide;

    NetworkDirection(LogicalSide originationSide, LogicalSide receptionSide) {
        this.originationSide = originationSide;
        this.receptionSide = receptionSide;
    }

    public LogicalSide getOriginationSide() {
        return originationSide;
    }

    public LogicalSide getReceptionSide() {
        return receptionSide;
    }
}
