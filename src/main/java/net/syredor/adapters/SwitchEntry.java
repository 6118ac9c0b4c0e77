/*
 * Identifies one switch channel as a panel index into SwitchBank.banks and a channel index inside
 * that panel.
 */
package net.syredor.adapters;

public class SwitchEntry {

	public Integer panelIndex;
	public Integer channelIndex;

	public SwitchEntry(Integer panelIndex, Integer channelIndex) {
		this.panelIndex = panelIndex;
		this.channelIndex = channelIndex;
	}

	public SwitchEntry(SwitchEntry copy) {
		this.panelIndex = copy.panelIndex;
		this.channelIndex = copy.channelIndex;
	}

}
