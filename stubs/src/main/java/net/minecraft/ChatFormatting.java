// Stand-in for Minecraft's ChatFormatting (stubs/): the text colours this mod uses.
package net.minecraft;

public enum ChatFormatting { DARK_PURPLE, GRAY, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW }
