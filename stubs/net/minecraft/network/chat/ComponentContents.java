// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: only the members this mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents f_237124_ = new ComponentContents() {
        @Override
        public String text() {
            return "";
        }

        @Override
        public String toString() {
            return "empty";
        }
    };

    String text();
}
