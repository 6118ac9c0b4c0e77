/*
 * Holds a track's id, display name and point count for one list row; the copy constructor copies
 * all three fields.
 */
package net.syredor.adapters;

public class TrackEntry {

	public Long trackId;
	public String trackName;
	public Integer pointCount;

	public TrackEntry(Long trackId, String trackName, Integer pointCount) {
		this.trackId = trackId;
		this.trackName = trackName;
		this.pointCount = pointCount;
	}

	public TrackEntry(TrackEntry copy) {
		this.trackId = copy.trackId;
		this.trackName = copy.trackName;
		this.pointCount = copy.pointCount;
	}

}
