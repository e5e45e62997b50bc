/*
 * Pairs an installed mod's id with the name players see.
 */
package com.zalmemex.updatebeacon.core;

public record InstalledMod(String modId, String displayName) {}
