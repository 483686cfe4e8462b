/*
 * Reports ARMv6 for any CPU ABI string that lacks "v7".
 */
package ru.valvonex.child.utils;

import android.os.Build;

public class CPUUtils {
	public static boolean isArmV6() {
		String abi = Build.CPU_ABI;
		if (!abi.contains("v7"))
			return true;
		return false;
	}
}
