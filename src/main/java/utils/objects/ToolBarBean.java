/*
 * Empty class with a package-private constructor, so only code in utils.objects can create it.
 */
package utils.objects;

public class ToolBarBean {

	ToolBarBean() {
	}
}
