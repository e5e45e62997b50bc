// Stand-in for the game's net.minecraft.ChatFormatting, which no registry here serves: only the
// colours that this mod uses.
package net.minecraft;

public enum ChatFormatting {
    GOLD, GREEN, DARK_AQUA, WHITE, GRAY, DARK_GRAY, AQUA, RED, YELLOW
}
