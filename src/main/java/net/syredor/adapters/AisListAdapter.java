/*
 * Binds AIS target rows from a SparseArray of AisListItem into a list view and opens dialogs when
 * rows are tapped. getView picks an icon, an icon tint and a text colour from the item's own-ship,
 * SAR, selected, warned or alarmed, buddy, dangerous and tracked flags. An unread message or
 * simulation mode can then override the text colour. A click re-reads the item at that position,
 * looks its MMSI up in AisData, and opens one shared AisItemDialog while holding
 * Settings2.writePermit. A long click opens a StatisticsDialog.
 */
package net.syredor.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.syredor.activities.R;
import net.syredor.chartitem.AisItemDialog;
import net.syredor.chartitem.StatisticsDialog;
import net.syredor.chart.AisData;
import net.syredor.chart.Settings2;

public class AisListAdapter extends BaseAdapter 
{
	public static int selectedPosition = -1;
	private Activity activity;
	/**
	 * Keyed by list position: getItem and the click handler look entries up by that key, so a
	 * position with no entry yields null.
	 */
	private final SparseArray<AisListItem> targets;
	private LayoutInflater inflater;

	private static void logError(String message)
	{
		Log.e("AisListAdapter", message);
	}
	public AisListAdapter(Activity parentActivity, SparseArray<AisListItem> targetList) 
	{
		activity = parentActivity;
		targets = targetList;
		inflater = activity.getLayoutInflater();
		DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
		int newHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Settings2.iconSizeDefault, metrics);
		newHeightPx = newHeightPx/2;
	}

	public int getCount() 
	{
		return targets.size();
	}

	public Object getItem(int position) 
	{
		return targets.get(position);
	}

	/**
	 * The row id is the MMSI as a number; a blank or non-numeric MMSI is logged and gives id 0.
	 */
	public long getItemId(int position) 
	{
		try
		{
			return Long.parseLong(targets.get(position).mmsi.trim());
		} catch (Exception e)
		{
			logError("AisListAdapter.getItem - parseLong exception - MMSI: " + targets.get(position).mmsi.trim());
			return 0;
		}
	}
	/**
	 * Shared by every row, so while it is showing, a click on any row neither replaces nor reshows
	 * it.
	 */
	private AisItemDialog dialog;
	public View getView(int position, View view, ViewGroup parentView) 
	{      
		final AisListItem listItem = (AisListItem) getItem(position);
		if (view == null) 
		{ 
			view = inflater.inflate(R.layout.ais_item_listrow_details, null); 
		} 
		Bitmap icon = null;
		Integer colorId = null;
		ImageView image = (ImageView) view.findViewById(R.id.AisImage);
		// Stays 0 for own ship or for an MMSI that fails to parse, so the SAR checks below see 0
		// for those rows.
		int mmsi = 0;
		// Colour priority is own ship, then SAR MMSI, then selected, then warned or alarmed, then
		// tracked or untracked. Each branch sets colorId, so the text colour is always set.
		if (listItem.ownShip)
		{
				image.setColorFilter(Color.GRAY);
				image.setImageBitmap(AisData.scaledOwnIcon);
				colorId = Settings2.colorGray;
		} else
		{
			try
			{
				mmsi = Integer.parseInt(listItem.mmsi);
			} catch (Exception e) {}
			if (AisData.isSarMmsi(mmsi))
			{
				image.setColorFilter(Settings2.colorAlertRed);
				image.setImageBitmap(AisData.scaledSarIcon);
				colorId = Settings2.colorRed;
			} else
			{
				if (listItem.selected)
				{
					// Selected rows get a cream highlight, or peach when warned or alarmed.
					if ((!listItem.warned) && (!listItem.alarmed))
					{
						image.setColorFilter(Settings2.colorHighlight);
						colorId = Settings2.colorCream;
					} else
					{
						image.setColorFilter(Settings2.colorWarnBg);
						colorId = Settings2.colorPeach;
					}
					// In the branch that is neither warned nor alarmed, the tracked test reduces
					// to !buddy: non-buddies get the plain AIS icon and buddies get the buddy
					// icon.
					if ((listItem.warned) || (listItem.alarmed))
					{
						if (listItem.buddy)
						{
							if (listItem.dangerous)
								icon = AisData.scaledDangerousBuddyIcon;    				 
							else
								icon = AisData.scaledBuddyIconAlt;    				 
						} else
							if (listItem.dangerous)
								icon = AisData.scaledDangerousIcon;
							else
								icon = AisData.scaledAisIconAlt;    				 
					} else if (((listItem.tracked) && (!listItem.buddy)) || ((!listItem.tracked) && (!listItem.buddy)))
						icon = AisData.scaledAisIcon;    				 
					else				
						icon = AisData.scaledBuddyIcon;    				 		
					image.setImageBitmap(icon);
				} else if ((listItem.warned) || (listItem.alarmed))
				{ 
					if (listItem.buddy)
					{
						image.setColorFilter(Settings2.colorAlertRedAlt);
						colorId = Settings2.colorRedAlt;
						if (listItem.dangerous)
							icon = AisData.scaledDangerousBuddyIcon;    				 
						else
							icon = AisData.scaledBuddyIconAlt;
					} else
					{				
						image.setColorFilter(Settings2.colorAlertRed);
						colorId = Settings2.colorRed;
						if (listItem.dangerous)
							icon = AisData.scaledDangerousIcon;
						else
							icon = AisData.scaledAisIconAlt;
					}
					image.setImageBitmap(icon);
				} else
				{
					// Untracked buddies show green and other untracked targets show cyan. Tracked
					// targets show yellow, with the icon chosen by the buddy flag.
					if (!listItem.tracked)
					{
						if (listItem.buddy)
						{
							image.setColorFilter(Settings2.colorOkGreen);
							image.setImageBitmap(AisData.scaledBuddyIcon);
							colorId = Settings2.colorGreen;
						} else
						{
							image.setColorFilter(Settings2.colorNavyBg);
							image.setImageBitmap(AisData.scaledAisIcon);
							colorId = Settings2.colorCyan;
						}
					} else
					{				
						image.setColorFilter(Settings2.colorAlarmBg);
						colorId = Settings2.colorYellow;
						if (!listItem.buddy)
							icon = AisData.scaledAisIcon;
						else
							icon = AisData.scaledBuddyIcon;
						image.setImageBitmap(icon);
					}
				}
			}
		}	       
		// An unread message replaces the text colour with the accent colour. It also replaces the
		// icon tint, except on SAR targets, which keep their alert red.
		if ((listItem.messageAvailable) && (!listItem.messageRead)) 
		{
			if (!AisData.isSarMmsi(mmsi))
				image.setColorFilter(AisData.accentColor);
			colorId = AisData.accentColor;
		}
		// Simulation mode overrides every earlier choice, but only for the text colour; icon tints
		// stay.
		if (Settings2.simulationMode) colorId = Settings2.colorPaleRed;
		activity.getApplicationContext().getResources().getDimension(R.dimen.listitemtextsize);
	    
		TextView distance = (TextView) view.findViewById(R.id.AisTextViewDistance);
		distance.setText(listItem.distanceText);
		distance.setTextColor(colorId);
		
		TextView name = (TextView) view.findViewById(R.id.AisTextViewName);
		if (name != null)
		{
			// SAR rows show a fixed SAR name instead of the vessel name. While a message is unread
			// and AIS is enabled, any row shows the message-available text instead.
			if (AisData.isSarMmsi(mmsi))
			{
				if (((listItem.messageAvailable) && (!listItem.messageRead) && (AisData.getEnabled())))
					name.setText(R.string.aissarmsgavailable);
				else
					name.setText(R.string.aissarname);
			} else
			{
				if ((listItem.messageAvailable) && (!listItem.messageRead) && (AisData.getEnabled()))
					name.setText(R.string.aissarmsgavailable);
				else
					name.setText(listItem.name);
			}
			name.setTextColor(colorId);
		}
			
		TextView mmsiTextView = (TextView) view.findViewById(R.id.AisTextViewMmsi);
		// Layouts without a name view show the name in the MMSI view instead, and fall back to the
		// MMSI when the name is blank.
		if (name == null)
		{
			if (listItem.name.trim().length() > 0)
				if (((listItem.messageAvailable) && (!listItem.messageRead) && (AisData.getEnabled())))
					mmsiTextView.setText(R.string.aissarmsgavailable);
				else
					mmsiTextView.setText(listItem.name);
			else
				if (((listItem.messageAvailable) && (!listItem.messageRead) && (AisData.getEnabled())))
					mmsiTextView.setText(R.string.aissarmsgavailable);
				else
					mmsiTextView.setText(listItem.mmsi);
		} else
			mmsiTextView.setText(listItem.mmsi);
		mmsiTextView.setTextColor(colorId);
				
		// The long click always consumes the event by returning true, even when the statistics
		// dialog fails to show.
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
        			logError("AisListAdapter.getView$setOnLongClickListener.onLongClick - Exception: " + e);
        		}	
            	return true;
            }
		});
		view.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View view)
            {
        		// Reads the entry at click time rather than the one bound when the row was drawn,
        		// so the list may have changed since.
        		AisListItem listItem = targets.get(position);
        		int mmsi;
        		try
        		{
        			mmsi = Integer.parseInt(listItem.mmsi.trim());
        		} catch (Exception e)
        		{
        			mmsi = 0;
        			logError("AisListAdapter.getView - parseInt exception - MMSI: " + listItem.mmsi.trim());
        		}
           		// A target no longer in AisData gives -1, and the click does nothing more.
           		int targetIndex = AisData.findIndex(mmsi);
        		if (targetIndex > -1)
        		{
        				AisData.setOwnMmsi(mmsi);
        			try
              		{
        			    // The permit is held while the dialog is created and shown, and released
        			    // afterwards even when the dialog was already open.
        			    Settings2.writePermit.acquire();
        			} catch (InterruptedException e) {}
       			    
    				// A new dialog is built only when none exists or the old one is closed, so it
    				// opens on the index found for this click.
    				if (dialog == null)
    					dialog = new AisItemDialog(activity, R.style.customdialogtheme, targetIndex, activity.getResources().getString(R.string.starboard), activity.getResources().getString(R.string.port));
    				else
    				{
    					if (!dialog.isShowing())
    						dialog = new AisItemDialog(activity, R.style.customdialogtheme, targetIndex, activity.getResources().getString(R.string.starboard), activity.getResources().getString(R.string.port));
    				}
    				if (!dialog.isShowing())
    				{
    					try
    					{
    						dialog.show();
    					} catch(Exception e)
    					{
    						logError("AisListAdapter.getView$setOnClickListener.onClick - Exception: " + e);
    					}	
    				}
    				Settings2.writePermit.release();
        		} 
	    	}
		}); 
		return view; 
	} 
}
