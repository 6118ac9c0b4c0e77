/*
 * Feeds an Android expandable list of chart groups and their chart rows, and links list selection
 * to chart overlays on the map through ChartManager. The expanded group, the selected child index,
 * the selected chart id and the highlighted row view are static, so every instance shares them.
 * Opening a group first collapses the previously expanded one. A row tap, or selectChartItemAt
 * given a coordinate, moves the yellow highlight and swaps the map overlay. A long press, or
 * selectChartItemAt with expandList set, opens a ChartItemDialog, and the static purchase flag
 * stops a second dialog until a group is expanded or collapsed. Group and row icons come from
 * license checks in Settings2.dataStore.
 */
package net.syredor.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import net.syredor.activities.R;
import net.syredor.chart.ChartManager;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.Settings2;
import net.syredor.chart.SigLicenseData;
import net.syredor.chartitem.ChartItemDialog;

public class ChartExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Keyed by list position from 0; selectChartItemAt turns a chart's group number into a
	 * position as groupNumber-1, so group 3 is at key 2.
	 */
	private final SparseArray<ChartListGroup> groups;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * -1 in any of these static fields means nothing is expanded or selected. A selected child is
	 * an index inside the expanded group.
	 */
	private static int expandedGroup = -1;
	private static int selectedChild = -1;
	private static int selectedChartId = -1;
	private static View selectedView = null;
	
	/**
	 * Clears the expanded group, child and chart id, because these are static and would otherwise
	 * keep values from an earlier adapter; selectedView is left as it was.
	 */
	public ChartExpandableListAdapter(Activity act, SparseArray<ChartListGroup> groups) {
		expandedGroup = -1;
		selectedChild = -1;
		selectedChartId = -1;
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
	}

	//--- Logging hooks; they currently do nothing
	private static void logItemStatus(String text){
	}

	private static void logEvent(String text){
	}

	private static void logError(String text){
	}

	/**
	 * Collapses the expanded group only when collapse is true and a group is open, then always
	 * clears all four selection fields. A null shared list view is caught, so the fields are still
	 * cleared.
	 */
	public static void resetState(Boolean collapse) {
		if ((expandedGroup >= 0) && collapse) {
			try{
				ChartManager.chartListView.collapseGroup(expandedGroup);
			} catch (NullPointerException ne) {
				logError("ChartExpandableListsetInitState - NullPointerException");
			}
		}
		expandedGroup = -1;
		selectedChild = -1;
		selectedChartId = -1;
		selectedView = null;
	}

	/**
	 * Returns true only when a group was open and a collapse was requested; expandedGroup itself
	 * is not changed here.
	 */
	public boolean collapseExpandedGroup() {
		if (expandedGroup >= 0) {
			ChartManager.chartListView.collapseGroup(expandedGroup);
			return true;
		}
		return false;
	}

	/**
	 * Looks up the chart item that covers the coordinate and, if the index is loaded, expands its
	 * group and selects its row. Returns true only when the row was found in that group. Example:
	 * an item with groupNumber 2 and itemId 17 expands position 1 and scans that group's itemIds
	 * for 17.
	 */
	public boolean selectChartItemAt(final Double latitud, final Double longitud,final boolean expandList){
		boolean ixFound=false;
		final ChartItem ci = Settings2.dataStore.findChartItemAt(latitud,longitud);
		if ((ci != null) && Settings2.chartIndexLoaded) {
			
			//--- Check if there is already a valid list expanded group, then collapse it and expand the new geoPoint group
			if (expandedGroup >= 0) {
				// If the item's group is already expanded, nothing is collapsed or re-expanded.
				if (expandedGroup != (ci.groupNumber-1)){
					ChartManager.chartListView.collapseGroup(expandedGroup);
					ChartManager.chartListView.expandGroup(ci.groupNumber-1);
				}

			}else{
				ChartManager.chartListView.expandGroup(ci.groupNumber-1);

			}
			//--- Search the item id inside of the list to show it selected
			int ix = getChildrenCount(ci.groupNumber-1);
			int ix2 = 0;
			int selChild = -1;
			while ((ix2 < ix) && !ixFound) {
				if (groups.get(ci.groupNumber-1).itemIds.get(ix2) == ci.itemId) {
					ixFound = true;
					selChild = ix2;
				}
				ix2++;
			}
			if (!ixFound) {
				return false;
			} else {
				// If the row is already the selected child, the overlays stay as they are.
				// Otherwise the old overlay is removed before the new one is added, since overlays
				// are addressed by child index with true to add and false to remove.
				if (selectedChild != selChild) {
					if (selectedChild >= 0) {
						ChartItem oci = Settings2.dataStore.findChartItem(groups.get(ci.groupNumber-1).itemIds.get(selectedChild));
						//--- remove the overlay
						ChartManager.addChartOverlay(ChartOsmData.mapView, selectedChild,false,oci.west, oci.east, oci.north, oci.south);
					}
					selectedChild = selChild;
					selectedChartId = ci.itemId;
					//--- Add the overlay
					ChartManager.addChartOverlay(ChartOsmData.mapView,selectedChild,true, ci.west, ci.east, ci.north, ci.south);
				}
			}
			logEvent("ChartExpandableList.expandAndSelectChartItem - refreshListAndLayers called");
			//--- Refresh list and layers
			ChartManager.refreshChartList();

			// The dialog opens only when the caller asked for it and the group exists.
			if (expandList) {
				//--- Open a dialog showing the chart item information
				final ChartGroup cg = Settings2.dataStore.findChartGroup(ci.groupNumber);
				if (cg != null) {
					if (!ChartItemDialog.isPurchaseFlag()) {
						ChartItemDialog.setPurchaseFlag(true);
						final ChartItemDialog chartItemDialog = new ChartItemDialog(activity, R.style.chartitemdialogtheme, ci, cg);
						try {
							chartItemDialog.show();
						} catch (Exception e) {
							logError("ChartExpandableList.expandAndSelectChartItem - Exception: " + e);
						}
					} else {
						logEvent("ChartExpandableList.expandAndSelectChartItem - chartItemDialog already visible");
					}
				}

			}
		}else {
			// With no item or no loaded index, a request with expandList set and a working network
			// clears pending index downloads and fetches chartInfoFile.xml from the chart server.
			// The method still returns false.
			if (expandList &&
					!Settings2.chartIndexLoaded &&
					ChartManager.isNetworkAvailable(activity.getApplicationContext())) {
				logEvent("ChartExpandableList.expandAndSelectChartItem - purged downloads: " + Settings2.dataStore.purgeIndexDownload());
				ChartManager.downloadChartInfoFile(Settings2.chartServerUrl + "chartInfoFile.xml",
						activity.getResources().getString(R.string.index_download_manager_description),
						activity.getResources().getString(R.string.download_manager_title) + "chartInfoFile.xml",
						"chartInfoFile.xml");
			}
			return false;
		}
	return true;
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Builds a new row each call from the same index of the group's three parallel lists, so
		// those lists must stay the same length.
		return new ChartItemRow(groups.get(groupPosition).itemNames.get(childPosition),
				groups.get(groupPosition).itemKeys.get(childPosition),
				groups.get(groupPosition).itemIds.get(childPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition){
		// Every child reports id 0, which matches hasStableIds returning false.
		return 0;
	}

	/**
	 * Toggles the selection. Tapping a different row grays the old row, turns this one yellow,
	 * adds its overlay and removes the old chart's overlay, which is found by selectedChartId.
	 * Tapping the selected row again grays it, removes its overlay and clears the selection. Only
	 * the child index is compared, which works because one group is open at a time and collapsing
	 * clears the selection.
	 */
	private void onChildClicked(View v,int childPosition,ChartItemRow chartItemRow){
		ChartItem ci;
		int oldChildValue;
		ChartItem oci;

		ci = Settings2.dataStore.findChartItem(chartItemRow.itemId);
		TextView txtView = (TextView)v.findViewById(R.id.textView1);
		if (selectedChild != childPosition){
			// Saved because selectedChild is overwritten below but is still needed to remove the
			// old overlay.
			oldChildValue = selectedChild;

			if (selectedView != null) {
				TextView tx = (TextView)selectedView.findViewById(R.id.textView1);
				tx.setTextColor(Color.GRAY);
			}
			txtView.setTextColor(Color.YELLOW);

			//--- Add the overlay
			selectedView = v;
			ChartManager.addChartOverlay(ChartOsmData.mapView, childPosition,true,ci.west, ci.east, ci.north, ci.south);

			if (selectedChild >= 0) {
				oci = Settings2.dataStore.findChartItem(selectedChartId);
				//--- remove the old overlay
				ChartManager.addChartOverlay(ChartOsmData.mapView, oldChildValue,false,oci.west, oci.east, oci.north, oci.south);
			}
			selectedChild = childPosition;
			selectedChartId = chartItemRow.itemId;
			
		}else{
			txtView.setTextColor(Color.GRAY);
			logEvent("ChartExpandableList.onClickAction - Clicked again");
			//--- remove the old overlay
			ChartManager.addChartOverlay(ChartOsmData.mapView, childPosition,false,ci.west, ci.east, ci.north, ci.south);
			selectedChild = -1;
			selectedChartId = -1;
			selectedView = null;
		}
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ChartItemRow chartItemRow = (ChartItemRow) getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chart_listrow_details, null);
		}
		TextView textView = (TextView)convertView.findViewById(R.id.textView1);
		
		textView.setText(chartItemRow.text);

		if (selectedChild == childPosition) {
			selectedView = convertView;
			textView.setTextColor(Color.YELLOW);
		} else {
			textView.setTextColor(Color.GRAY);
		}
		
		Drawable drawableStar;

		String chartGroupHash = groups.get(groupPosition).licenseKey;
		String chartItemHash = groups.get(groupPosition).itemKeys.get(childPosition);
		SigLicenseData chartGroupLicense = new SigLicenseData(chartGroupHash);
		SigLicenseData chartItemLicense = new SigLicenseData(chartItemHash);
		logEvent("ChartExpandableList.getChildView - getCheckedChartGroupLicense called");
		// Item status is checked only if the group license is checked or a premium license exists;
		// otherwise the row shows the red icon.
		if ((Settings2.dataStore.getCheckedChartGroupLicense(chartGroupLicense.getChartGroupUID()) != null) ||
				(Settings2.dataStore.premiumLicenseExists())) {
			// Status codes map as follows: 0 blue download, 1 green download, 2 and 4 green
			// circle, 3 orange download, and any other code red.
			int chartItemStatus = Settings2.dataStore.getChartItemLicenseStatus(chartItemLicense.getChartUID(),chartItemLicense.getChartVersion(),SigLicenseData.maxLongString);
			switch (chartItemStatus) {
				case 0:
					drawableStar = convertView.getResources().getDrawable(R.drawable.bluedownload);
					break;
				case 1:
					drawableStar = convertView.getResources().getDrawable(R.drawable.greendonwloadnew);
					break;
				case 2:
					drawableStar = convertView.getResources().getDrawable(R.drawable.greencircle);
					break;
				case 3:
					drawableStar = convertView.getResources().getDrawable(R.drawable.orangedownload);
					break;
				case 4:
					drawableStar = convertView.getResources().getDrawable(R.drawable.greencircle);
					break;
				default:
					drawableStar = convertView.getResources().getDrawable(R.drawable.redcircle);
					break;
			}

		}else{
			drawableStar = convertView.getResources().getDrawable(R.drawable.redcircle);
		}
		// The icon is scaled to 25 by 25 pixels on the left side of the text.
		textView.setCompoundDrawablesWithIntrinsicBounds(scaleDrawable(drawableStar, 25), null, null, null);

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ChartItem chartItem;
				ChartGroup chartGroup;

					// Skipped for the row that is already selected, because onChildClicked would
					// deselect it.
					if (selectedChild != childPosition) {
						onChildClicked(v,childPosition,chartItemRow);
					}
					chartGroup = Settings2.dataStore.findChartGroup(groups.get(groupPosition).groupId);
				SigLicenseData chartGroupLicense = new SigLicenseData(chartGroup.signature);
				String chartGroupHash = chartGroupLicense.getChartGroupUID();
					chartItem = Settings2.dataStore.findChartItem(chartItemRow.itemId);
				SigLicenseData chartItemLicense = new SigLicenseData(chartItem.hash);
					if (!ChartItemDialog.isPurchaseFlag()) {
						ChartItemDialog.setPurchaseFlag(true);
						final ChartItemDialog chartItemDialog = new ChartItemDialog(activity, R.style.chartitemdialogtheme, chartItem, chartGroup);
						try {
							chartItemDialog.show();
						} catch (Exception e) {
							logError("ChartExpandableList.getChildView$setOnLongClickListener.onLongClick - Exception: " + e);
						}
					} else {
						logEvent("ChartExpandableList.getChildView$setOnLongClickListener.onLongClick - chartItemDialog already visible");
					}
				return true;
			}
		});

		// A tap toggles the selection, then logs the download state from findDownloadIdForChart: 0
		// means not found, a positive value means it is downloading, and a negative value means it
		// is found but not downloading.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					onChildClicked(v,childPosition,chartItemRow);
				//---- Add status diagnostics to the log
				ChartItem chartItem = Settings2.dataStore.findChartItem(chartItemRow.itemId);
				SigLicenseData chartItemLicense = new SigLicenseData(chartItem.hash);
				String itemUID = chartItemLicense.getChartUID();

				long l = ChartManager.findDownloadIdForChart(itemUID);
				if (l == 0) {
					logItemStatus("ChartExpandableList.onClick - Item not found: " + itemUID);
				} else if (l > 0) {
					logItemStatus("ChartExpandableList.onClick - Item is being downloaded: " + itemUID);
				} else {
					logItemStatus("ChartExpandableList.onClick - Item found but is not being down loaded: " + itemUID);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition){
		// Rows are not selectable by the list itself; the click listeners set in getChildView do
		// the selection.
		return false;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts itemNames only, on the rule that itemIds and itemKeys have the same size.
		return groups.get(groupPosition).itemNames.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	private Drawable scaleDrawable(Drawable d, int size) {
		// The drawable must be a BitmapDrawable or the cast fails. It is scaled to size by size
		// without filtering.
		Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), size, size, false);
		return new BitmapDrawable(bitmap);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chart_listrow_group, null);
		}
		ChartListGroup group = (ChartListGroup) getGroup(groupPosition);
		CheckedTextView checkedTextView = (CheckedTextView) convertView;

		checkedTextView.setText(group.title);
		checkedTextView.setChecked(isExpanded);

		String chartGroupHash = group.licenseKey;
		SigLicenseData chartGroupLicense = new SigLicenseData(chartGroupHash);
		logEvent("ChartExpandableList.getGroupView - getCheckedChartGroupLicense called - " + group.title);
		if ((Settings2.dataStore.getCheckedChartGroupLicense(chartGroupLicense.getChartGroupUID()) != null) ||
				(Settings2.dataStore.premiumLicenseExists())) {
			checkedTextView.setCompoundDrawablesWithIntrinsicBounds(
					scaleDrawable(convertView.getResources().getDrawable(R.drawable.greencircle), 25),null,null,null);
		}else{
			checkedTextView.setCompoundDrawablesWithIntrinsicBounds(
					scaleDrawable(convertView.getResources().getDrawable(R.drawable.redcircle), 25),null,null,null);
		}
		
		return convertView;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);

		ChartItemDialog.setPurchaseFlag(false);
		//--- Removes the current expanded group from its list view
		if (expandedGroup >= 0) {
			ChartManager.chartListView.collapseGroup(expandedGroup);
		}
		//--- register in the drawing layer the visible chart layers.
		expandedGroup = groupPosition;
		ChartManager.addChartOverlays(ChartOsmData.mapView, groupPosition);
		int ix = ChartManager.chartListView.getHeight();

		ChartManager.chartListView.setSelectionFromTop(groupPosition, Settings2.layoutColumns / 2);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);

		ChartItemDialog.setPurchaseFlag(false);
		if (expandedGroup == groupPosition) {
			expandedGroup = -1;

		}
		//--- Un-highlight the selected row
		if (selectedView != null) {
			TextView tx = (TextView)selectedView.findViewById(R.id.textView1);
			tx.setTextColor(Color.GRAY);
		}

		selectedChild = -1;
		selectedChartId = -1;
		ChartManager.removeChartOverlays(ChartOsmData.mapView, groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
