// Stand-in for the game's net.minecraft.network.chat.ClickEvent, which no registry here serves.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {}
}
