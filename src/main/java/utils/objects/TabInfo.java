/*
 * Immutable pairing of a tab tag string with a class, both fixed at construction.
 */
package utils.objects;

public class TabInfo {
	public final String tag;
	public final Class<?> clss;

	public TabInfo(String tag, Class<?> clss) {
		this.tag = tag;
		this.clss = clss;
	}
}
