package net.syredor.adapters;

/**
 * Row data for TrackPointListAdapter: a point's zero-based order in its track, the track id, the
 * position and the epoch time in milliseconds.
 */
public class PathPointItem {

	public Integer order;
	public Long trackId;
	public Double latitude;
	public Double longitude;
	public Long time;

	public PathPointItem(Integer order, Long trackId, Double latitude, Double longitude, Long time) {
		this.order = order;
		this.trackId = trackId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	public PathPointItem(PathPointItem copy) {
		this(copy.order, copy.trackId, copy.latitude, copy.longitude, copy.time);
	}

}
