/*
 * Binds waypoint rows from a SparseArray of WaypointItem into a list view. getView colours a row
 * cyan when its id matches Waypoint's selected index, red for types 5 and 6, and otherwise yellow
 * text with an orange icon. It then fills in the distance, a port or starboard bearing and the
 * name. A click looks the waypoint up again in Settings2.dataStore, marks it selected, and opens
 * one shared WaypointViewDialog while holding Settings2.writePermit. A long click opens a
 * StatisticsDialog.
 */
package net.syredor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.syredor.activities.R;
import net.syredor.chartitem.StatisticsDialog;
import net.syredor.chartitem.WaypointViewDialog;
import net.syredor.chart.Settings2;
import net.syredor.chart.Waypoint;

public class WaypointListAdapter extends BaseAdapter 
{
	public static int selectedPosition = -1;
	private Activity activity;
	private final SparseArray<WaypointItem> items;
	private LayoutInflater inflater;
	 
	public WaypointListAdapter(Activity parentActivity, SparseArray<WaypointItem> itemList) 
	{
		activity = parentActivity;
		items = itemList;
		inflater = activity.getLayoutInflater();
	}
	// Errors are not logged
	private static void logError(String message)
	{
	}
	public int getCount() 
	{
		return items.size();
	}

	public Object getItem(int position) 
	{
		return items.get(position);
	}

	/**
	 * Unboxes waypointId, so every item needs a non-null id.
	 */
	public long getItemId(int position) 
	{
		WaypointItem item = items.get(position);
		return item.waypointId;
	}
	/**
	 * Shared by every row, so while it is showing, another click neither replaces nor reshows it.
	 */
	private WaypointViewDialog dialog;
	public View getView(int position, View view, ViewGroup parentView) 
	{
		final WaypointItem item = (WaypointItem) getItem(position);
		if (view == null) 
		{ 
			view = inflater.inflate(R.layout.waypoint_item_listrow_details, null); 
		} 
		activity.getApplicationContext().getResources();
		// colorIdAlt tints the icon, colorId colours the texts
		Integer colorId;
		Integer colorIdAlt;
		ImageView image = (ImageView)view.findViewById(R.id.WaypointImage);
		// Compares the unboxed waypointId with the selected index.
		if (Waypoint.getSelectedIndex() == items.get(position).waypointId)
		{
			colorId = Color.CYAN;
			colorIdAlt = colorId;
		} else
		{			
			if ((item.type == 5) || (item.type == 6))
			{
				colorId = Color.RED;
				colorIdAlt = colorId;
			} else
			{
				colorId = Waypoint.yellowColor;
				colorIdAlt = Waypoint.orangeColor;
			}
		}
		image.setColorFilter(colorIdAlt);
		// Comes after the icon tint, so simulation mode changes only the text colour.
		if (Settings2.simulationMode) colorId = Waypoint.defaultColorIdAlt;
		image.setImageBitmap(Waypoint.getImage(item.type, item.symbolName));
		
		TextView distance = (TextView)view.findViewById(R.id.WaypointTextViewDistance);
		distance.setText(item.distanceText);
		distance.setTextColor(colorId);
		
		String bearingText = "";
		// Bearings of 500 or more show as blank. The sign picks the side and intValue truncates
		// toward zero, so 12.9 gives "12° starboard" and -30.7 gives "30° port".
		if (item.bearing < 500)
		{
			if (item.bearing >= 0)
				bearingText = Integer.valueOf((int)(item.bearing.intValue())).toString() + "\u00B0 " + activity.getResources().getString(R.string.starboard);
			else
				bearingText = Integer.valueOf((int)(-item.bearing.intValue())).toString() + "\u00B0 " + activity.getResources().getString(R.string.port);
		}
		TextView bearing = (TextView)view.findViewById(R.id.WaypointTextViewBearing);
		bearing.setText(bearingText);
		bearing.setTextColor(colorId);
				
		TextView name = (TextView)view.findViewById(R.id.WaypointTextViewName);
		name.setText(item.name.trim());
		name.setTextColor(colorId);
				
		view.setOnLongClickListener(new View.OnLongClickListener()
		{
            public boolean onLongClick(View view)
            {
            	StatisticsDialog dialog = new StatisticsDialog(activity, R.style.customnotitledialogtheme);
            	try
            	{
        			dialog.show();
        		} catch(Exception e)
        		{
        			logError("net.syredor.auxdata.WaypointListAdapter.getView$setOnLongClickListener.onLongClick - Exception: " + e);
        		}	
            	return true;
            }
		});
		view.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View view)
            {
        		// Re-reads the item at click time and fetches a fresh Waypoint by id. An id that
        		// the data store no longer has leaves the click with no effect.
        		WaypointItem item = items.get(position);
        	   	Integer waypointId = item.waypointId;
        		Waypoint waypoint = Settings2.dataStore.findWaypoint(waypointId);
        		if (waypoint != null)
        		{
        			Waypoint.setSelectedIndex(waypoint.getNumber());
        			try
              		{
        			    // Held while the dialog is built and shown, and released afterwards.
        			    Settings2.writePermit.acquire();
        			} catch (InterruptedException e) {}
       			    
    				if (dialog == null)
    					dialog = new WaypointViewDialog(activity, R.style.aisitemdialogtheme, waypoint, activity.getResources().getString(R.string.starboard), activity.getResources().getString(R.string.port));
    				else
    				{
    					if (!dialog.isShowing())
    						dialog = new WaypointViewDialog(activity, R.style.aisitemdialogtheme, waypoint, activity.getResources().getString(R.string.starboard), activity.getResources().getString(R.string.port));
    				}
    				if (!dialog.isShowing())
    				{
    					try
    					{
    						dialog.show();
    					} catch(Exception e)
    					{
    						logError("net.syredor.auxdata.WaypointListAdapter.getView$setOnClickListener.onClick - Exception: " + e);
    					}	
    					// Set whenever the dialog was not already showing, even if show() threw.
    					Settings2.notified = true;
    				}
    				Settings2.writePermit.release();
        		}
	    	}
		}); 
		return view; 
	} 
}
