package net.syredor.adapters;

/**
 * Row data for AisListAdapter. selected is a reported target, dangerous an enabled one, warned a
 * distance warning, alarmed a CPA warning and tracked the target chosen in the list.
 */
public class AisListItem {

	public boolean selected;
	public boolean buddy;
	public boolean dangerous;
	public boolean warned;
	public boolean alarmed;
	public boolean tracked;
	public boolean ownShip;
	public String mmsi;
	public String distanceText;
	public String name;
	public boolean messageAvailable;
	public boolean messageRead;

	public AisListItem(boolean selected, boolean buddy, boolean dangerous, boolean warned, boolean alarmed,
			boolean tracked, boolean ownShip, String mmsi, String distanceText, String name,
			boolean messageAvailable, boolean messageRead) {
		this.selected = selected;
		this.buddy = buddy;
		this.dangerous = dangerous;
		this.warned = warned;
		this.alarmed = alarmed;
		this.tracked = tracked;
		this.ownShip = ownShip;
		this.mmsi = mmsi;
		this.distanceText = distanceText;
		this.name = name;
		this.messageAvailable = messageAvailable;
		this.messageRead = messageRead;
	}

	public AisListItem(AisListItem copy) {
		this(copy.selected, copy.buddy, copy.dangerous, copy.warned, copy.alarmed, copy.tracked,
				copy.ownShip, copy.mmsi, copy.distanceText, copy.name, copy.messageAvailable,
				copy.messageRead);
	}

}
