// Stand-in for the game's net.minecraft.network.chat.Style, which no registry here serves.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps only colour, underline and click event, with no equals, unlike the game's Style.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, false, null);

    private final ChatFormatting color;
    private final boolean underlined;
    private final ClickEvent clickEvent;

    private Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, underlined, clickEvent);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, underlined, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, underlined, clickEvent);
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
