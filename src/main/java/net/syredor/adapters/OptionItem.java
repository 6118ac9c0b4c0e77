/*
 * Holds a name, a value, and selected and enabled flags.
 */
package net.syredor.adapters;

public class OptionItem {
	public String name = null;
	public String value = null;
	public Boolean selected = false, enabled = false;
}
