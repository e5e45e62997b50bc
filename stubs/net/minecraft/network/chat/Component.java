// Stand-in for the game's net.minecraft.network.chat.Component, which no registry here serves.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** The text as a player reads it: this component's own, then its siblings' in order. */
    String getString();

    List<Component> getSiblings();

    Style getStyle();
}
