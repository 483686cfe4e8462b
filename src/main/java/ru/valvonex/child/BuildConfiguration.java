/*
 * Compile-time constant flags; readers inline them, so changing one needs a full rebuild.
 */
package ru.valvonex.child;

public class BuildConfiguration {
/**
 * Вот тут можно включить/отключить DEBUG и CHECK_UPDATE
 */
	public static final boolean DEBUG = false;
	public static final boolean CHECK_UPDATE  = true;
}
