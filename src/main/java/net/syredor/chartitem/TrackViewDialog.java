/*
 * Shows one stored track: its name with its point count, the list of its points read from the data
 * store, an icon tinted by the track's state and buttons that act on it. The buttons can centre
 * the chart on the track, display it, start or stop recording onto it, delete it or save it.
 * Changes go to shared state in Settings2 and TrackOverlay; continuing, stopping, deleting and
 * saving first ask for confirmation in an AlertDialog. The constructor casts its context to
 * Activity, so the dialog must be opened from an Activity.
 */
package net.syredor.chartitem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.syredor.adapters.Coordinate;
import net.syredor.adapters.PathPointItem;
import net.syredor.adapters.Reminder;
import net.syredor.adapters.TimedFrame;
import net.syredor.adapters.TrackPointListAdapter;
import net.syredor.activities.R;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.Settings2;
import net.syredor.chart.TrackOverlay;

public class TrackViewDialog extends Dialog {
	
	Context context;
	Activity activity;

	/**
	 * One field per confirmation kind, each used only to stop a second copy opening while the
	 * first is still showing.
	 */
	AlertDialog deleteDialog;
	AlertDialog saveDialog;
	AlertDialog stopDialog;
	AlertDialog continueDialog;
	AlertDialog warnContinueDialog;
	
	TextView trackNameLabel;	
    Button findTrackButton;
    Button continueButton;
    Button showButton;
    Button deleteButton;
    Button saveButton;
    
    ImageView trackIcon;
    ListView pathPointList;

    /**
     * The track being viewed; its id is compared with the active route, the displayed track and
     * the overlay's active id throughout.
     */
    Reminder track;
	
	private PathPointItem[] pathPoints;
	TrackPointListAdapter adapter;
	/**
	 * Keyed by list position 0 to n-1 and handed to the list adapter in onCreate.
	 */
	private SparseArray<PathPointItem> pathPointMap;
   
	public TrackViewDialog(Context ctx, int theme, Reminder track) {
		super(ctx, theme);	
	
		context = ctx;
		activity = (Activity) ctx;

		this.track = track;
    }
	
	/**
	 * Reads the track's points in the order the store returns them; an empty result gives an empty
	 * array and an empty map.
	 */
	private void loadPathPoints() {
		List<TimedFrame> orderedSequence = Settings2.dataStore.getTrackPoints(track.getId().longValue());
		pathPoints = new PathPointItem[orderedSequence.size()];
		int pathPointCount = 0;
		for(TimedFrame frame : orderedSequence) {
			pathPoints[pathPointCount] = new PathPointItem(frame.getSequence(), frame.getTrackId(), frame.getLatitude(), frame.getLongitude(), frame.getPointTime());
			++pathPointCount;
		}
		pathPointMap = new SparseArray<PathPointItem>();
		for (int i = 0; i < pathPointCount; ++i) {
			// put a copy of each point into the map
			PathPointItem p = new PathPointItem(pathPoints[i]);
    		pathPointMap.append(i, p);
		}
	}
    
	/**
	 * Shown instead of the continue prompt when another track is already recording; its OK button
	 * has no action besides closing the warning.
	 */
	private void showContinueWarning() {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setMessage(context.getString(R.string.verify_continue_track_alert_dialog_message))
               .setCancelable(false)
               .setPositiveButton(context.getResources().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });

        
        // If the previous warning is still on screen, this call returns without creating another.
        if (warnContinueDialog == null || !warnContinueDialog.isShowing()) {
        	
        	warnContinueDialog = builder.create();
    		try {
    			warnContinueDialog.show();
    		} catch (Exception e) {}
    	}
	}

	private void showContinueConfirm() {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setMessage(context.getString(R.string.verify_if_continue_track_alert_dialog_message))
               .setCancelable(false)
               .setPositiveButton(context.getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
               			// If this track is only being displayed or is the overlay's active track,
               			// that state is cleared first, so the track is not held both as a
               			// displayed track and as the recording route.
               			if (Settings2.displayedTrackId == track.getId().longValue()) {
               				Settings2.displayedTrackId = -1L;
               				Settings2.displayedTrack = null;
               			}
        				if (TrackOverlay.getActiveTrackId().longValue() == track.getId().longValue()) {
        					TrackOverlay.setActiveTrackId(Long.valueOf(-1L));					
        				}
               			// Recording resumes on this track by building a new overlay from its id
               			// and current point count; closing this dialog as well returns the user to
               			// the screen behind it.
               			Settings2.activeRoute = new TrackOverlay(track.getId(), track.getPointCount());
               			Settings2.trackActive = true;
	            		Settings2.notified = true;
                   		dialog.cancel();     			
                		cancel(); 
                   }
               })
               .setNegativeButton(context.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
            	       dialog.cancel();
                   }
               });

        
        if (continueDialog == null || !continueDialog.isShowing()) {
        	
        	continueDialog = builder.create();
    		try {
    			continueDialog.show();
    		} catch (Exception e) {}
    	}
	}

	private void showStopDialog() {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setMessage(context.getString(R.string.verify_stop_track_alert_dialog_message))
               .setCancelable(false)
               .setPositiveButton(context.getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
               			// Stopping clears recording state and saves the track settings before
               			// changing the host activity's create-track button back to its idle text
               			// and green colour; that button is looked up in the activity's layout, not
               			// in this dialog.
               			Settings2.trackActive = false;
               			Settings2.activeRoute = null;
               			Settings2.saveTrackSettings(context);
            	       	   	Button b = (Button) activity.findViewById(R.id.trackcreatetrackbutton);
            	       	   	b.setText(context.getString(R.string.trackcreatetrackbutton));
            	       	   	b.setBackgroundColor(Settings2.colorDeepGreen); 
                		cancel(); 
                   }
               })
               .setNegativeButton(context.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
            	       dialog.cancel();
                   }
               });

        
        if (stopDialog == null || !stopDialog.isShowing()) {
        	
        	stopDialog = builder.create();
    		try {
    			stopDialog.show();
    		} catch (Exception e) {}
    	}
	}
	
	private void showDeleteDialog() {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setMessage(context.getString(R.string.verify_delete_track_alert_dialog_message))
               .setCancelable(false)
               .setPositiveButton(context.getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
        				// Every piece of shared state that refers to this track is cleared before
        				// the track itself is removed from the store.
        				if ((Settings2.activeRoute != null) && (Settings2.activeRoute.getTrack().getId().longValue() == track.getId().longValue())) {
        	    			Settings2.trackActive = false;
        	    			Settings2.activeRoute = null;
        	    			Settings2.saveTrackSettings(context);
        				}
        				if (Settings2.displayedTrackId == track.getId().longValue()) {
        					Settings2.displayedTrackId = -1L;
        					Settings2.displayedTrack = null;
        				}
        				if (TrackOverlay.getActiveTrackId().longValue() == track.getId().longValue()) {
        					TrackOverlay.setActiveTrackId(Long.valueOf(-1L));					
        				}
        				// Setting notified after the removal marks the shared state as changed;
        				// closing this dialog as well leaves no view on a deleted track.
        				Settings2.dataStore.deleteTrack(track.getId());
        				Settings2.notified = true;
                   		dialog.cancel();     			
                		cancel(); 
                   }
               })
               .setNegativeButton(context.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
            	       dialog.cancel();
                   }
               });

        
        if (deleteDialog == null || !deleteDialog.isShowing()) {
        	
        	deleteDialog = builder.create();
    		try {
    			deleteDialog.show();
    		} catch (Exception e) {}
    	}
	}
	
	private void showSaveDialog() {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setMessage(context.getString(R.string.verify_save_track_alert_dialog_message))
               .setCancelable(false)
               .setPositiveButton(context.getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // Saving keeps this dialog open; only the confirmation closes, and a short
                	   // toast confirms the save.
                	   TrackOverlay.saveTrack(track.getId().longValue());
                	   Toast.makeText(context, context.getString(R.string.tracksavemessage), Toast.LENGTH_SHORT).show();
                   		dialog.cancel();     			
                   }
               })
               .setNegativeButton(context.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
            	       dialog.cancel();
                   }
               });

        
        if (saveDialog == null || !saveDialog.isShowing()) {
        	
        	saveDialog = builder.create();
    		try {
    			saveDialog.show();
    		} catch (Exception e) {}
    	}
	}

	/*
	 * onCreate to running the activity after it has been created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.track_view_main);
        
		// Track name, waypoints and icon
        trackNameLabel = (TextView) findViewById(R.id.tracknamelabel);
        trackIcon = (ImageView) findViewById(R.id.trackiconview);
        // The label reads the trimmed name followed by two spaces and the point count in brackets,
        // e.g. "Harbour  (12)".
        trackNameLabel.setText(track.getLabel().trim() + "  (" + track.getPointCount().toString() + ")");
        pathPointList = (ListView) findViewById(R.id.trackview_pathpointlist);
        loadPathPoints();
        adapter = new TrackPointListAdapter(activity, pathPointMap, track);
        pathPointList.setAdapter(adapter);
        
        // Green marks the track being recorded, cyan the track set as the overlay's active track,
        // and orange any other track; the recording check takes precedence.
        if (Settings2.trackActive &&  (Settings2.activeRoute != null) && (track.getId().longValue() == Settings2.activeRoute.getTrack().getId().longValue())) {
        	trackIcon.setColorFilter(Color.GREEN);
        } else {
        	if (TrackOverlay.getActiveTrackId().longValue() == track.getId().longValue()) {
            	trackIcon.setColorFilter(Color.CYAN);        		
        	} else {
            	trackIcon.setColorFilter(TrackOverlay.orangeColor);
        	}
        }
		// and the track icon
        trackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.tracklist));
        
		// Buttons
        findTrackButton = (Button) findViewById(R.id.trackviewfindtrack);
        continueButton = (Button) findViewById(R.id.trackviewcontinue);
        showButton = (Button) findViewById(R.id.trackviewshow);
        deleteButton = (Button) findViewById(R.id.trackviewdelete);
        saveButton = (Button) findViewById(R.id.trackviewsavetrack);
        
		if (findTrackButton != null) {

	       	findTrackButton.setBackgroundColor(Settings2.colorDeepGreen); 
	    	findTrackButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
    				// A new displayed overlay is built only when this track is not the recording
    				// route, and it is accepted only when the loaded track id is not negative.
    				if ((Settings2.activeRoute == null) || (Settings2.activeRoute != null && Settings2.activeRoute.getTrack().getId().longValue() != track.getId().longValue())) {
    					Settings2.displayedTrack = new TrackOverlay(track.getId());			
    					if (Settings2.displayedTrack.getTrack().getId() >= 0) {
    						Settings2.displayedTrackId = Settings2.displayedTrack.getTrack().getId();
    						TrackOverlay.setActiveTrackId(track.getId());
    	            		Settings2.notified = true;
    					}
    				}
    				// Centres on the last point, index pointCount - 1, e.g. index 11 for 12
    				// points; when no point is returned the chart position is left unchanged.
    				Coordinate c = Settings2.dataStore.getTrackPoint(track.getId().longValue(), track.getPointCount().intValue() - 1);
    				if (c != null) {
    					ChartOsmData.setCenterPosition(c.getLat(), c.getLon(), false);
    				}
    				cancel();
	        		return;
	        	}
	        });
		}
		
		if (continueButton != null){
			
	    	// Because of short-circuit evaluation the active route is read only while recording is
	    	// on. Recording this track gives an orange stop button, recording another gives an
	    	// orange-red continue button, and no recording gives a green continue button.
	    	if (TrackOverlay.isRecording() && (Settings2.activeRoute.getTrack().getId().longValue() == track.getId().longValue())) {
	    		continueButton.setText(R.string.trackviewstop);	    		
	    		continueButton.setBackgroundColor(TrackOverlay.orangeColor); 
	    	} else {
		       	if (TrackOverlay.isRecording()) {
		    		continueButton.setText(R.string.trackviewcontinue);	    		
		           	continueButton.setBackgroundColor(Settings2.colorOrangeRed); 
		    	} else {
		    		continueButton.setText(R.string.trackviewcontinue);	    		
		        	continueButton.setBackgroundColor(Settings2.colorDeepGreen); 
		    	}
	    	}
	
	    	continueButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	    	    	// The click repeats the check made at setup time, so the action follows the
	    	    	// recording state when the button is pressed, not when the dialog opened.
	    	    	if (TrackOverlay.isRecording() && (Settings2.activeRoute.getTrack().getId().longValue() == track.getId().longValue())) {
	    	    		showStopDialog();
	    	    	} else {
	    		       	if (TrackOverlay.isRecording()) {
	    		       		showContinueWarning();
	    		    	} else {
	    		    		showContinueConfirm();
	    		    	}
	    	    	}
	        	}
	        });
		}

		if (showButton != null) {

			showButton.setBackgroundColor(Settings2.colorDeepGreen); 
	       	showButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		// Same display step as the find button, but without moving the chart centre.
	        		if ((Settings2.activeRoute == null) || (Settings2.activeRoute != null && Settings2.activeRoute.getTrack().getId().longValue() != track.getId().longValue())) {
    					Settings2.displayedTrack = new TrackOverlay(track.getId());			
    					if (Settings2.displayedTrack.getTrack().getId() >= 0) {
    						Settings2.displayedTrackId = Settings2.displayedTrack.getTrack().getId();
    						TrackOverlay.setActiveTrackId(track.getId());
    	            		Settings2.notified = true;
    					}
	        		}
	        		cancel();
	        		return;
	        	}
	        });
		}

		if (deleteButton != null) {

			deleteButton.setBackgroundColor(Settings2.colorDeepGreen); 
			deleteButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		showDeleteDialog();
	        		return;
	        	}
	        });
		}

		if (saveButton != null) {

			saveButton.setBackgroundColor(Settings2.colorDeepGreen); 
			saveButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		showSaveDialog();
	        		return;
	        	}
	        });
		}

		/*
		 * Set the text sizes
		 */
		Settings2.applyCompactTextSizes(
				Settings2.bigAisItemLabelTextSize, 
				Settings2.bigAisItemDataTextSize, 
				Settings2.bigAisItemUnitTextSize, 
				Settings2.smallAisItemLabelTextSize, 
				Settings2.smallAisItemDataTextSize, 
				Settings2.smallAisItemUnitTextSize, 
				trackNameLabel,
				findTrackButton, 
				continueButton,
				showButton,
				deleteButton,
				saveButton
				);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
