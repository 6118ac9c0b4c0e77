/*
 * One list group: an id, a title and a license key, plus three parallel lists. Index i in itemIds,
 * itemNames and itemKeys describes the same chart row, so all three must grow together.
 */
package net.syredor.adapters;

import java.util.ArrayList;
import java.util.List;

public class ChartListGroup {
	public Integer groupId;
	public String title;
	public String licenseKey;

	public final List<Integer> itemIds = new ArrayList<Integer>();
	public final List<String>  itemNames = new ArrayList<String>();
	public final List<String>  itemKeys = new ArrayList<String>();
	
	public ChartListGroup(Integer groupId, String title, String licenseHash) {
		this.groupId = groupId;
		this.title = title;
		this.licenseKey = licenseHash;
	}

}
