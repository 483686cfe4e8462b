/*
 * An app version string together with its release notes, which are stored as Title. Versions are
 * compared as float numbers.
 */
package ru.valvonex.child.data;

public class Version extends BaseEntity {

	private static final long serialVersionUID = -3111147187617288100L;

	public String version;

	public Version(String version, String releaseNotes) {
		this.version = version;
		this.Title = releaseNotes;
		// Turns commas into dots so that a value such as "1,5" parses as 1.5.
		normalizeVersion();
	}

	private void normalizeVersion() {
		version = version.replace(',', '.');
	}

	public float getVersionNum() {
		return strToFloat(version);
	}

	/**
	 * The other string is not normalized, so "1,5" there parses as -1. Versions compare as floats,
	 * so "1.10" is 1.1 and ranks below "1.9".
	 */
	public int compareTo(String other) {
		float curVersion = getVersionNum();
		float otherVersion = strToFloat(other);
		return curVersion < otherVersion ? -1 : curVersion > otherVersion ? 1
				: 0;
	}

	private float strToFloat(String str) {
		// Text that does not parse gives -1.
		float res = -1;
		try {
			res = Float.parseFloat(str);
		} catch (NumberFormatException ex) {
		}
		return res;
	}
}
