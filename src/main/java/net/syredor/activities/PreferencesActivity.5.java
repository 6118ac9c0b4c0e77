package net.syredor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import net.syredor.adapters.Notifications;
import net.syredor.adapters.Reminder;
import net.syredor.adapters.UnitConverter;
import net.syredor.chart.Settings2;
import net.syredor.chart.Engine;
import net.syredor.chart.NavigationLog;
import net.syredor.chart.TrackOverlay;
import net.syredor.chart.SmsData;
import net.syredor.chart.Waypoint;

/**
 * This screen edits the app preferences and pushes each change into Settings2, Engine and
 * UnitConverter as it happens. Deprecation warnings are suppressed because it is built on
 * PreferenceActivity.
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity {
	
	private final String className;
	private boolean initialized;
	AlertDialog.Builder dialogBuilder;
	
	/**
	 * Each flag is set only when the user taps the matching item, and then stays true for the rest
	 * of this activity instance. The flags decide whether a change shows its dialog, so writes
	 * made before the user opened an item show nothing.
	 */
	Boolean unitPreferencesOpened, languageSelectionOpened, nmeaPreferencesOpened, trackLoadOpened, waypointLoadOpened, connectionOpened;
	String loadedTrackName, loadedWaypointName;
	/**
	 * SharedPreferences holds its change listeners only weakly. This field keeps the listener
	 * reachable; a local variable could be collected and callbacks would silently stop.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener changeListener;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            
        String lang = settings.getString("language_selection", "def");
       
        // The stored language is applied before addPreferencesFromResource so titles inflate in
        // that language. Locale.setDefault affects the whole process; "def" leaves the system
        // locale.
        if (!lang.equals("def")) {
        Locale locale = new Locale(lang); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    }
        
        SharedPreferences load_settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        load_settings.edit(); 
        // The picker is reset to a single space so that choosing any real file name counts as a
        // change and fires the track_load branch. This runs before changeListener is registered,
        // so the write opens no dialog. If the value is already a space, no change is reported at
        // all.
        SharedPreferences.Editor editor1 = load_settings.edit();
        editor1.putString("track_load", " ");
        editor1.commit();
        
        SharedPreferences load_settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        load_settings.edit(); 
        SharedPreferences.Editor editor4 = load_settings1.edit();
        editor4.putString("waypoint_load", " ");
        editor4.commit();
        
      //Set action bar background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         // getActionBar exists only from Honeycomb on, hence the version check.
         getActionBar().setBackgroundDrawable(new ColorDrawable(Settings2.blackColor));
        }
      //Init internal flags   
        unitPreferencesOpened = false;
        languageSelectionOpened = false;
        connectionOpened = false;
        nmeaPreferencesOpened = false;
        trackLoadOpened = false;
        waypointLoadOpened = false;
        
      //1. Dialog box to exit dialog 
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.preferences_dialog_message))
               .setCancelable(false)
              .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog, final int id) {
                    // Both the exit dialog and the restore-defaults dialog finish with result
                    // 2222, so the caller sees the two cases the same way.
                    PreferencesActivity.this.setResult(2222);
                    PreferencesActivity.this.finish();
                   }
               })
               .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                   }
               });
         // Each dialog is built now because dialogBuilder is replaced for the next one. It is
         // final so the listeners below can capture it.
         final AlertDialog exitDialog = dialogBuilder.create();
         
      //2. Dialog box to restore default preferences 
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.default_values_dialog_message))
               .setCancelable(false)
              .setPositiveButton(getApplicationContext().getResources().getString(R.string.default_values_dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                      // Defaults are restored before the result is set and the activity finishes.
                      Settings2.restoreDefaults(getApplicationContext());
                      PreferencesActivity.this.setResult(2222);
                      PreferencesActivity.this.finish();
                   }
               })
               .setNegativeButton(getApplicationContext().getResources().getString(R.string.default_values_dialog_no), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                   }
               });
         final AlertDialog defaultValuesDialog = dialogBuilder.create();
         
       //3. Dialog box to modify Android setting to use gps 
         dialogBuilder = new AlertDialog.Builder(this);
         dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.gps_preferences_dialog_message))
                .setCancelable(false)
               .setPositiveButton(getApplicationContext().getResources().getString(R.string.gps_preferences_dialog_yes), new DialogInterface.OnClickListener() {
                   // This dialog has only one button, which just closes it.
                   public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
          final AlertDialog gpsDialog = dialogBuilder.create();     
          
       // 4. Dialog box to verify track load 
          dialogBuilder = new AlertDialog.Builder(this);
          dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_load_track_alert_dialog_message))
                 .setCancelable(false)
                .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        
                       try {
                              // loadTrack reports success with a result of 0 or more, and failure
                              // with a negative result. An exception skips both messages.
                              if (TrackOverlay.loadTrack(loadedTrackName) >= 0) {
                                   Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.trackloadedmessage), Toast.LENGTH_SHORT).show();
                              } else {
                                   Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.tracknotloadedmessage), Toast.LENGTH_SHORT).show();
                              }
                       } catch (Exception ex) {
                       }
                   }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
           final AlertDialog loadTrackDialog = dialogBuilder.create();   
           
         // 5. Dialog box to verify wipe track 
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_delete_all_tracks_alert_dialog_message))
                   .setCancelable(false)
                  .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                     public void onClick(final DialogInterface dialog, final int id) {
                          Reminder rem;
										// Every stored track is deleted one id at a time, each
										// with the same cleanup.
										for (final Iterator<Reminder> itr = Settings2.dataStore.getTracks().iterator(); itr
												.hasNext();) {
											rem = itr.next();

											// References to a track are cleared before the track
											// is deleted: the active route, the
											// lastUpdateTime/displayConfig pair and the loaded
											// track id, where -1 means none. These checks must
											// come before the delete so nothing keeps pointing at
											// a removed id.
											if (Settings2.activeRoute != null && Settings2.activeRoute.getTrack().getId()
													.longValue() == rem.getId().longValue()) {
												Settings2.showSoundings = false;
												Settings2.activeRoute = null;
												Settings2.resetActiveTrack(getApplicationContext());
											}
											if (Settings2.lastUpdateTime == rem.getId().longValue()) {
												Settings2.lastUpdateTime = -1;
												Settings2.displayConfig = null;
											}
											if (TrackOverlay.getLoadedTrackId().longValue() == rem.getId()
													.longValue()) {
												TrackOverlay.setLoadedTrackId(Long.valueOf(-1));
											}
											Settings2.dataStore.delete(rem.getId());
										}
                        
                         //Notify operation
                         Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.trackdeleteallmessage), Toast.LENGTH_SHORT).show();
                      
                         dialog.cancel();
                   }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
           final AlertDialog deleteAllTracksDialog = dialogBuilder.create();
            
       // 6. Dialog box to verify waypoint load 
          dialogBuilder = new AlertDialog.Builder(this);
          dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_load_waypoint_alert_dialog_message))
                 .setCancelable(false)
                .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                       try {
                              final int i = Waypoint.loadWaypoints(loadedWaypointName);
                              
                              if (i >= 0) {
                                   // The count from loadWaypoints appears in the message, e.g.
                                   // "(12)" after twelve waypoints.
                                   Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.waypointloadedmessage) + " (" + i + ")", Toast.LENGTH_SHORT).show();
                              } else {
                                   Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.waypointnotloadedmessage), Toast.LENGTH_SHORT).show();
                              }
                       } catch (Exception ex) {
                       }
                   }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
           final AlertDialog loadWaypointDialog = dialogBuilder.create();   
           
         // 7. Dialog box to save all waypoint list 
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_save_waypoint_list_alert_dialog_message))
                   .setCancelable(false)
                  .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                      
                     public void onClick(final DialogInterface dialog, final int id) {
                          Waypoint.saveWaypointList();
                          
                          Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.waypointlistsavemessage), Toast.LENGTH_SHORT).show();
                      
	                       dialog.cancel();
                   
                     }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
           final AlertDialog saveWaypointListDialog = dialogBuilder.create(); 
           
         // 8. Dialog box to verify wipe waypoint 
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.verify_delete_all_waypoint_alert_dialog_message))
                   .setCancelable(false)
                  .setPositiveButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_yes), new DialogInterface.OnClickListener() {
                     public void onClick(final DialogInterface dialog, final int id) {
                        
                         //delete all waypoint
                         for (final Iterator<Waypoint> itr = Settings2.dataStore.getWaypoints().iterator(); itr.hasNext(); ) {
                              final Waypoint wp = itr.next();
                              Settings2.dataStore.delete(wp.getId());
                             
                         }
                         //Notify operation
                         Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.waypointdeleteallmessage), Toast.LENGTH_SHORT).show();
                      
                         dialog.cancel();
                      
                      }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.preferences_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                         dialog.cancel();
                    }
                });
            final AlertDialog deleteAllWaypointsDialog = dialogBuilder.create();
            
//******Listener to reflect preference changes
	        changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {      
				// A single handler serves every preference key and dispatches by name. It also
				// runs for keys this class writes itself, including writes made from inside this
				// handler.
				public  void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
					Float i1, i2, i3;
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				    if (key.equals("anchor_alarm")) {
							// Each alarm key below follows the same pattern. Nothing happens while
							// Settings2.alarmsMuted is set; otherwise the checkbox is passed to
							// Settings2.requestFeatureActivation.
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference anch_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("anchor_alarm");
							Settings2.requestFeatureActivation(PreferencesActivity.this, anch_alarmPref); //try to activate anchor alarm
						} else if (key.equals("depth_alarm")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference depth_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("depth_alarm");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, depth_alarmPref); //try to activate depth alarm
						} else if (key.equals("wind_alarm")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference wind_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("wind_alarm");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, wind_alarmPref); //try to activate wind alarm
						} else if (key.equals("ais_alarm")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference ais_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("ais_alarm");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, ais_alarmPref); //try to activate ais alarm
						}  else if (key.equals("lost_data_alarm")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference lost_data_alarmPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("lost_data_alarm");
							Settings2.requestFeatureActivation(PreferencesActivity.this, lost_data_alarmPref); //try to activate lost data message alarm
						} else if (key.equals("switch_alarms")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference switch_alarmsPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("switch_alarms");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, switch_alarmsPref); //try to activate switch lost  alarm			
						} else if (key.equals("tank_alarms")) {
							if (Settings2.alarmsMuted) return;		
							CheckBoxPreference tank_alarmsPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("tank_alarms");	
							Settings2.requestFeatureActivation(PreferencesActivity.this, tank_alarmsPref); //try to activate tank alarm	
						} else if (key.equals("messages_ok")) {
							CheckBoxPreference messages_okPref = (CheckBoxPreference) PreferencesActivity.this.findPreference("messages_ok");
							// When Settings2.alarmsMuted is set there are three paths. No number,
							// or a blank one, opens the setup dialog. A number with messages
							// disabled opens the enable dialog. Messages already enabled are
							// turned off and their notification cancelled.
							if (!Settings2.alarmsMuted) {
								Settings2.requestFeatureActivation(PreferencesActivity.this, messages_okPref); //try to enable messages
							} else  if (!Settings2.messagesOk && ((Settings2.messagesNumber == null) || (Settings2.messagesNumber.trim().length() == 0))) {
								SmsData.showMessageSetupDialog(PreferencesActivity.this, messages_okPref);
							} else if (!Settings2.messagesOk) {
								SmsData.showEnableMessagesDialog(PreferencesActivity.this, messages_okPref);
							} else {
								//Disable message
								Settings2.messagesOk  = false;		
								 Notifications.cancelSmsNotification(getApplicationContext());  
							}
						} else if (key.equals("use_mean_cogsog_seconds")) {
							PreferencesActivity.this.updateCogSogSummary();
						} else if (key.equals("nmea0183_2000_device")) {
							// update nmea state
							PreferencesActivity.this.updateNmeaDeviceSummary();
						} else if (key.equals("language_selection")) {
							        // The summary is updated even when the activity is finishing.
							        // The exit dialog appears only after the user opened the
							        // language list.
							        PreferencesActivity.this.updateLanguageSummary();
									if (PreferencesActivity.this.isFinishing()) {
										return;
									}
									if (languageSelectionOpened) {
										try {
											exitDialog.show();
										} catch (final Exception ex) {
										}
									} 
						} else if (key.equals("track_active")) {
							//Delete track display
							 if (settings.getBoolean("track_active", false)) return;
							 Settings2.showSoundings = false;
							 Settings2.activeRoute = null;
						} else if (key.equals("track_load")) {
							//Call track verification dialog box
							 if (Settings2.alarmsMuted) {
										// The chosen file name is kept for loadTrackDialog. The
										// dialog opens only after the user opened the track
										// picker.
										loadedTrackName = settings.getString("track_load", " ");
										if (isFinishing()) {
											return;
										}
										if (trackLoadOpened) {
											try {
												loadTrackDialog.show();
											} catch (final Exception ex) {
											}
										}
							 } else {
							    // Without Settings2.alarmsMuted set, the selection does not load;
							    // activation is requested with no preference.
							    Settings2.requestFeatureActivation(PreferencesActivity.this, null);
								return;
							 }
						} else if (key.equals("track_interval") || key.equals("track_max_point_viewed")) {
							 
							   //Read track_max_point_viewed
							    settings.edit();
								try {					
									 Settings2.pollIntervalMs = Integer.parseInt(settings.getString("track_max_point_viewed","1000"));
								} catch (Exception ex) {
									// Text that does not parse, such as "abc", is replaced by the
									// current Settings2.pollIntervalMs. The replacement parses on
									// the next pass.
									final SharedPreferences.Editor editor = settings.edit();
									editor.putString("track_max_point_viewed", Integer.valueOf(Settings2.pollIntervalMs).toString());
									editor.commit();
								}
								
								//Verify correct value 
								if (Settings2.pollIntervalMs > 5000) {
									 Settings2.pollIntervalMs = 5000;
									 final SharedPreferences.Editor editor = settings.edit();
									 editor.putString("track_max_point_viewed", Integer.valueOf(Settings2.pollIntervalMs).toString());
									 editor.commit(); 
								} else if (Settings2.pollIntervalMs < 1) {
										 Settings2.pollIntervalMs = 1;
										 final SharedPreferences.Editor editor = settings.edit();
										 editor.putString("track_max_point_viewed", Integer.valueOf(Settings2.pollIntervalMs).toString());
										 editor.commit();
								}
							    PreferencesActivity.this.updateTrackSummaries();
						} else if (key.equals("waypoint_load")) {
							//Call waypoint verification dialog box
							loadedWaypointName = settings.getString("waypoint_load", " ");
							if (isFinishing()) {
								return;
							}
							if (waypointLoadOpened) {
								try {
									loadWaypointDialog.show();
								} catch (final Exception ex) {
								}
							}
						} else if (key.equals("depth_units")) {
							    //Read active depth value
							    Settings2.depthUnits = Integer.parseInt(settings.getString("depth_units", "1"));
							    // Modify depth stored value and save in preferences with current depth unit
							    final SharedPreferences.Editor editor = settings.edit();
							    // Update shallow_depth_alarm_distance distance
								i1 = UnitConverter.depthToDisplay(Double.valueOf(Settings2.shallowDepthAlarmDistanceConverted.doubleValue())).floatValue();
									//Update deep_depth_alarm_distance distance
								i2 = UnitConverter.depthToDisplay(Double.valueOf(Settings2.deepDepthAlarmDistanceConverted.doubleValue())).floatValue();
								//Update anchor_alarm_distance distance
								i3 = UnitConverter.depthToDisplay(Double.valueOf(Settings2.anchorAlarmDistanceConverted.doubleValue())).floatValue();							
								//Store in variable
								Settings2.shallowDepthAlarmDistance = i1;
								// The *Converted values stay unchanged. Only the display values
								// and their stored strings follow the new unit.
								Settings2.deepDepthAlarmDistance = i2;
								Settings2.anchorAlarmDistance = i3;
								//Store in setting preference
								editor.putString("shallow_depth_alarm_distance", i1.toString());
								editor.putString("deep_depth_alarm_distance", i2.toString());
								editor.putString("anchor_alarm_distance", i3.toString());
									
								// Committing notifies changeListener again for each of the three
								// keys whose text actually changed. The shallow, deep and anchor
								// branches then recompute their converted values from these
								// strings. The anchor branch also resets the anchor alarm, so a
								// depth unit change restarts it.
								editor.commit();
								
								// Change label
								PreferencesActivity.this.updateUnitSummaries();
								PreferencesActivity.this.updateAlarmSummaries();
								// The activity restarts with its own intent, so every summary is
								// rebuilt in the new unit. This only happens once the user has
								// opened the unit screen.
								if (unitPreferencesOpened) {
									final Intent i = getIntent();
									PreferencesActivity.this.finish();
									PreferencesActivity.this.startActivity(i);
								 }	
						} else if (key.equals("distance_units")) {
							//Read active distance value
							Settings2.distanceUnits = Integer.parseInt(settings.getString("distance_units", "1"));
							// Modify distance stored values and save in preferences with current distance unit
						    final SharedPreferences.Editor editor = settings.edit();
						  // Update target ais distance alarm
						    i1 = UnitConverter.distanceToDisplay(Double.valueOf(Settings2.dangerousTargetAisAlarmDistanceConverted.doubleValue())).floatValue();
						    // Update target cpa ais distance alarm
						    i2 = UnitConverter.distanceToDisplay(Double.valueOf(Settings2.dangerousTargetAisCpaAlarmDistanceConverted.doubleValue())).floatValue();	
						    							
						    //Store variable
						    Settings2.dangerousTargetAisAlarmDistance = i1;
						    Settings2.dangerousTargetAisCpaAlarmDistance = i2;
						   	
						    //Store preferences
						    editor.putString("dangerous_target_ais_alarm_distance", i1.toString());
						    editor.putString("dangerous_target_ais_cpa_alarm_distance", i2.toString());
													
							editor.commit();
							
							 // Change label
							PreferencesActivity.this.updateUnitSummaries();
							if (unitPreferencesOpened) {
								final Intent i = getIntent();
								PreferencesActivity.this.finish();
								PreferencesActivity.this.startActivity(i);
							 }									
				    } else if (key.equals("speed_units")) {
							        Settings2.speedUnits  = Integer.parseInt(settings.getString("speed_units", "1"));
							        PreferencesActivity.this.updateUnitSummaries();
							        if (unitPreferencesOpened) {
							 	    final Intent i = getIntent();
							 	    PreferencesActivity.this.finish();
							 	    PreferencesActivity.this.startActivity(i);
						        }			
				    } else if (key.equals("wind_speed_units")) {
							    //Read active wind speed
							    Settings2.windSpeedUnits  = Integer.parseInt(settings.getString("wind_speed_units", "1"));
							    //Update max wind speed alarm
							    final SharedPreferences.Editor editor = settings.edit();
							  	// Same approach for wind: the converted limits stay fixed and the
							  	// display values are derived from them. The commit below runs the
							  	// max and min branches again.
							  	Double d1 = UnitConverter.windSpeedToDisplay(Settings2.maxWindAlarmSpeedConverted);
							  	Double d2 = UnitConverter.windSpeedToDisplay(Settings2.minWindAlarmSpeedConverted);
							  	Settings2.maxWindAlarmSpeed = d1;
							  	Settings2.minWindAlarmSpeed = d2;
							  	editor.putString("max_wind_alarm_speed", d1.toString());
							  	editor.putString("min_wind_alarm_speed", d2.toString());		
							    editor.commit();   
							    // Change label
								PreferencesActivity.this.updateUnitSummaries();
								 if (unitPreferencesOpened) {
									 	final Intent i = getIntent();
									 	PreferencesActivity.this.finish();
									 	PreferencesActivity.this.startActivity(i);
							      }	
						 } else if (key.equals("capacity_units")) {
							        Settings2.capacityUnits = Integer.parseInt(settings.getString("capacity_units", "1"));
							        PreferencesActivity.this.updateUnitSummaries();
							        if (unitPreferencesOpened) {
							 	    final Intent i = getIntent();
							 	    PreferencesActivity.this.finish();
							 	    PreferencesActivity.this.startActivity(i);
						        }	
						 } else if (key.equals("temperature_units")) {
							  Settings2.temperatureUnits = Integer.parseInt(settings.getString("temperature_units", "1"));
							  PreferencesActivity.this.updateUnitSummaries();
							  final SharedPreferences.Editor editor = settings.edit();
							  //Edit temperature
							  //CoolantTemperatureGauge
							  Engine.watertempGaugeMinDisplay = UnitConverter.temperatureToDisplay(Engine.watertempGaugeMinStored);
							  Engine.watertempGaugeMaxDisplay = UnitConverter.temperatureToDisplay(Engine.watertempGaugeMaxStored);				   
							  editor.putString("watertemp_gauge_min_value", Engine.watertempGaugeMinDisplay.toString());
							  editor.putString("watertemp_gauge_max_value", Engine.watertempGaugeMaxDisplay.toString());
							  Engine.watertempGreenScaleLowDisplay = UnitConverter.temperatureToDisplay(Engine.watertempGreenScaleLowStored);
							  Engine.watertempGreenScaleHighDisplay = UnitConverter.temperatureToDisplay(Engine.watertempGreenScaleHighStored);
							  editor.putString("watertemp_green_scale_low", Engine.watertempGreenScaleLowDisplay.toString());
							  editor.putString("watertemp_green_scale_high", Engine.watertempGreenScaleHighDisplay.toString());
							  Engine.watertempBlueScaleLowDisplay = UnitConverter.temperatureToDisplay(Engine.watertempBlueScaleLowStored);
							  Engine.watertempBlueScaleHighDisplay = UnitConverter.temperatureToDisplay(Engine.watertempBlueScaleHighStored);
							  editor.putString("watertemp_blue_scale_low", Engine.watertempBlueScaleLowDisplay.toString());
							  editor.putString("watertemp_blue_scale_high", Engine.watertempBlueScaleHighDisplay.toString());
							  Engine.watertempRed1ScaleLowDisplay = UnitConverter.temperatureToDisplay(Engine.watertempRed1ScaleLowStored);
							  Engine.watertempRed1ScaleHighDisplay = UnitConverter.temperatureToDisplay(Engine.watertempRed1ScaleHighStored);
							  editor.putString("watertemp_red1_scale_low", Engine.watertempRed1ScaleLowDisplay.toString());
							  editor.putString("watertemp_red1_scale_high", Engine.watertempRed1ScaleHighDisplay.toString());
							  Engine.watertempRed2ScaleLowDisplay = UnitConverter.temperatureToDisplay(Engine.watertempRed2ScaleLowStored);
							  Engine.watertempRed2ScaleHighDisplay = UnitConverter.temperatureToDisplay(Engine.watertempRed2ScaleHighStored);
							  editor.putString("watertemp_red2_scale_low", Engine.watertempRed2ScaleLowDisplay.toString());
							  editor.putString("watertemp_red2_scale_high", Engine.watertempRed2ScaleHighDisplay.toString());
							  
							  // Stored temperatures stay fixed and only display values follow the
							  // unit. The commit runs the watertemp branch again, which converts
							  // the strings back and refreshes the gauges.
							  editor.commit();
							  
							  if (unitPreferencesOpened) {
							 	    final Intent i = getIntent();
							 	    PreferencesActivity.this.finish();
							 	    PreferencesActivity.this.startActivity(i);
						      }	
						 } else if (key.equals("pressure_units")) {
							    Settings2.pressureUnits = Integer.parseInt(settings.getString("pressure_units", "1"));
							    PreferencesActivity.this.updateUnitSummaries();
							    final SharedPreferences.Editor editor = settings.edit();
							  //Edit pressure
							    //OilPressureGauge
							    Engine.oilPressureGaugeMinDisplay = UnitConverter.pressureToDisplay(Engine.oilPressureGaugeMinStored);
							    Engine.oilPressureGaugeMaxDisplay = UnitConverter.pressureToDisplay(Engine.oilPressureGaugeMaxStored);
							    editor.putString("oilpressure_gauge_min_value", Engine.oilPressureGaugeMinDisplay.toString());
							    editor.putString("oilpressure_gauge_max_value", Engine.oilPressureGaugeMaxDisplay.toString());
							    Engine.oilPressureGreenScaleLowDisplay = UnitConverter.pressureToDisplay(Engine.oilPressureGreenScaleLowStored);
							    Engine.oilPressureGreenScaleHighDisplay = UnitConverter.pressureToDisplay(Engine.oilPressureGreenScaleHighStored);
							    editor.putString("oilpressure_green_scale_low", Engine.oilPressureGreenScaleLowDisplay.toString());
							    editor.putString("oilpressure_green_scale_high", Engine.oilPressureGreenScaleHighDisplay.toString());
							    Engine.oilPressureRed1ScaleLowDisplay = UnitConverter.pressureToDisplay(Engine.oilPressureRed1ScaleLowStored);
							    Engine.oilPressureRed1ScaleHighDisplay = UnitConverter.pressureToDisplay(Engine.oilPressureRed1ScaleHighStored);
							    editor.putString("oilpressure_red1_scale_low", Engine.oilPressureRed1ScaleLowDisplay.toString());
							    editor.putString("oilpressure_red1_scale_high", Engine.oilPressureRed1ScaleHighDisplay.toString());
							    Engine.oilPressureRed2ScaleLowDisplay = UnitConverter.pressureToDisplay(Engine.oilPressureRed2ScaleLowStored);
							    Engine.oilPressureRed2ScaleHighDisplay = UnitConverter.pressureToDisplay(Engine.oilPressureRed2ScaleHighStored);
							    editor.putString("oilpressure_red2_scale_low", Engine.oilPressureRed2ScaleLowDisplay.toString());
							    editor.putString("oilpressure_red2_scale_high", Engine.oilPressureRed2ScaleHighDisplay.toString());
							    
							    // Same as the temperature case. The commit runs the oilpressure
							    // branch again with the new display strings.
							    editor.commit(); 
							    
							  if (unitPreferencesOpened) {
							 	    final Intent i = getIntent();
							 	    PreferencesActivity.this.finish();
							 	    PreferencesActivity.this.startActivity(i);
						      }	
						 } else if (key.equals("shallow_depth_alarm_distance")) {
							 // Converted values are derived from the displayed text in the current
							 // depth unit. 3, 5 and 15 are used when the key is missing.
							 Settings2.shallowDepthAlarmDistanceConverted = UnitConverter.depthFromDisplay(Float.valueOf(settings.getString("shallow_depth_alarm_distance", "3")).doubleValue()).floatValue();					           
							 PreferencesActivity.this.updateAlarmSummaries();
						 } else if (key.equals("deep_depth_alarm_distance")) {
							 Settings2.deepDepthAlarmDistanceConverted = UnitConverter.depthFromDisplay(Float.valueOf(settings.getString("deep_depth_alarm_distance", "5")).doubleValue()).floatValue();		
							 PreferencesActivity.this.updateAlarmSummaries();
						 } else if (key.equals("anchor_alarm_distance")) {
							 // A new anchor radius restarts the alarm. Both reference and base
							 // distance take the new value, the set time becomes now, and any
							 // earlier trigger is cleared.
							 Settings2.anchorAlarmDistanceConverted = UnitConverter.depthFromDisplay(Float.valueOf(settings.getString("anchor_alarm_distance", "15")).doubleValue()).floatValue();
							 //Reset anchor alarm
							 Settings2.anchorAlarmRefDistance = Settings2.anchorAlarmDistanceConverted;  
							 Settings2.anchorAlarmBaseDistance = Settings2.anchorAlarmDistanceConverted;
							 Settings2.anchorAlarmSetTime = Calendar.getInstance().getTimeInMillis();
							 Settings2.anchorAlarmTriggered = false;
							 PreferencesActivity.this.updateAlarmSummaries();
						 } else if (key.equals("max_wind_alarm_speed")) {
						   	 // Wind limits are parsed as doubles in the display unit; 25 and 10
						   	 // apply when the key is missing.
						   	 Settings2.maxWindAlarmSpeedConverted = UnitConverter.windSpeedFromDisplay(Double.parseDouble(settings.getString("max_wind_alarm_speed", "25")));
						   	 PreferencesActivity.this.updateAlarmSummaries();
						  } else if (key.equals("min_wind_alarm_speed")) {
							  Settings2.minWindAlarmSpeedConverted = UnitConverter.windSpeedFromDisplay(Double.parseDouble(settings.getString("min_wind_alarm_speed", "10")));
							  PreferencesActivity.this.updateAlarmSummaries();
						  } else if (key.equals("dangerous_target_ais_alarm_distance")) {
							 // The text is parsed as a float before being widened and converted to
							 // the stored distance.
							 Settings2.dangerousTargetAisAlarmDistanceConverted = UnitConverter.distanceFromDisplay(Double.valueOf(Float.valueOf(settings.getString("dangerous_target_ais_alarm_distance", "5")).doubleValue())).floatValue(); 
							 PreferencesActivity.this.updateAlarmSummaries();
						  } else if (key.equals("dangerous_target_ais_cpa_alarm_distance")) {
							 Settings2.dangerousTargetAisCpaAlarmDistanceConverted = UnitConverter.distanceFromDisplay(Double.valueOf(Float.valueOf(settings.getString("dangerous_target_ais_cpa_alarm_distance", "5")).doubleValue())).floatValue();  
							 PreferencesActivity.this.updateAlarmSummaries();
						  } else if (key.equals("dangerous_target_ais_cpa_alarm_time")) {
							 // The CPA time is a whole number; 30 applies when the key is missing.
							 Settings2.dangerousTargetAisCpaAlarmTime = Integer.parseInt(settings.getString("dangerous_target_ais_cpa_alarm_time", "30"));  
							 PreferencesActivity.this.updateAlarmSummaries();
		
						} else if (key.equals("ip_port") || (key.equals("unicast_connection")) || (key.equals("multicast_connection")) || 
								(key.equals("multicast_address"))|| (key.equals("tcp_connection")) || (key.equals("tcp_server_address")) ||
								(key.equals("simulation_connection")) || (key.equals("simulation_filename"))) {
		     //Verify connection type
							
								if ((key.equals("unicast_connection")) || (key.equals("multicast_connection")) || (key.equals("tcp_connection"))) {
									 // Unicast, multicast and TCP are kept mutually exclusive.
									 // Checking one clears the other two, both in the stored
									 // preferences and on the visible checkboxes. Unchecking one
									 // leaves the others as they are. A missing key reads as true
									 // here.
									 final SharedPreferences.Editor editor = settings.edit();
									if (key.equals("unicast_connection")) {
										if (settings.getBoolean("unicast_connection", true)) {
											editor.putBoolean("multicast_connection", false);
											CheckBoxPreference p = (CheckBoxPreference) findPreference("multicast_connection");
									        if (p != null)  p.setChecked(false);
									        editor.putBoolean("tcp_connection", false);
									        p = (CheckBoxPreference) findPreference("tcp_connection");
									        if (p != null)  p.setChecked(false);
										}
									} else if (key.equals("multicast_connection")) {
										if (settings.getBoolean("multicast_connection", true)) {
											editor.putBoolean("unicast_connection", false);
											CheckBoxPreference p = (CheckBoxPreference) findPreference("unicast_connection");
									        if (p != null)  p.setChecked(false);
									        editor.putBoolean("tcp_connection", false);
									        p = (CheckBoxPreference) findPreference("tcp_connection");
									        if (p != null)  p.setChecked(false);
										}
									   } else  if (key.equals("tcp_connection")) {
											if (settings.getBoolean("tcp_connection", true)) {
												editor.putBoolean("unicast_connection", false);
												CheckBoxPreference p = (CheckBoxPreference) findPreference("unicast_connection");
										        if (p != null)  p.setChecked(false);
										        editor.putBoolean("multicast_connection", false);
										        p = (CheckBoxPreference) findPreference("multicast_connection");
										        if (p != null)  p.setChecked(false);
											}
									   }   
									editor.commit();
								}
				//Activate connection
								Settings2.reloadConnectionPreferences(PreferencesActivity.this);
								// Any change to these connection keys sets alarmSilenced after the
								// connection settings are reloaded.
								Settings2.alarmSilenced = true;								
								
								PreferencesActivity.this.updateConnectionSummaries();
								// Simulation changes return before the exit dialog. Only a new
								// simulation file sets gpsActive.
								if (key.equals("simulation_filename") || key.equals("simulation_connection")) {
									if (key.equals("simulation_filename")) {
									     Settings2.gpsActive = true;   
									} else {
										Settings2.alarmSilenced = true;																			
									}
									return;
								} 
								
								if (isFinishing()) {
									return;
								}
								// The exit dialog is offered only once the user has opened the
								// connection screen.
								if (connectionOpened) {
									try {
										exitDialog.show();
									} catch (final Exception ex) {
									}
								}	
							
	    } else if (key.equals("navigation_log_connection")) {
	    	// With Settings2.alarmsMuted set, the log starts or stops to match the checkbox.
	    	// Otherwise activation is requested first.
	    	if (Settings2.alarmsMuted) {
					if (settings.getBoolean("navigation_log_connection", false) == true) {
							NavigationLog.start(PreferencesActivity.this, PreferencesActivity.this );
					} else {
							NavigationLog.stop();
					}
	    	} else {
	    	     CheckBoxPreference nav_logPref = (CheckBoxPreference) findPreference("navigation_log_connection");	
				 Settings2.requestFeatureActivation(PreferencesActivity.this, nav_logPref); //try to activate NavigationLog
			}
	    } else if (key.equals("seawiforwarding")) {
	    	// With Settings2.alarmsMuted set, only the connection settings are reloaded.
	    	if (Settings2.alarmsMuted) {
				Settings2.reloadConnectionPreferences(PreferencesActivity.this);
				return;
			}
	    	CheckBoxPreference forward_connectionPref = (CheckBoxPreference) findPreference("seawiforwarding");	
			Settings2.requestFeatureActivation(PreferencesActivity.this, forward_connectionPref); //try to activate seawi forwarding
	    } else if (key.equals("seawiforwarding_address") || key.equals("seawiforwarding_port")) {
	    		Settings2.reloadConnectionPreferences(PreferencesActivity.this);
	    		PreferencesActivity.this.updateForwardingSummaries(); 
	    } else if (key.equals("internalgps")) {
	    	// The flag flips on every change of this key; the stored value is not read.
	    	Settings2.externalGps = (!Settings2.externalGps) ? true: false; //invert value
	    	//Notify to restart
	    	if (Settings2.colorOverrideFlag || isFinishing()) {
				return;
			}
	    	
			if (nmeaPreferencesOpened) {
				try {
					gpsDialog.show();
				} catch (final Exception ex) {
				}
			}
	    	
	    } else if (key.equals("first_max_chart_limit") || key.equals("first_max_chart") || key.equals("second_max_chart_limit") || key.equals("second_max_chart") || key.equals("third_max_chart_limit") || key.equals("third_max_chart")) {
	    	
			// Chart limit changes offer the exit dialog whenever the activity is not finishing,
			// with no screen flag needed.
			if (!(isFinishing())) {
				try {
					exitDialog.show();
				} catch (final Exception ex) {
				}
			}
	    	
	    } else if (key.equals("anchor_alarm_ringtone")) {
	    	// Each ringtone key copies its value into Settings2 and refreshes the alarm summaries.
	    	// "DEFAULT_RINGTONE_URI" is the text used when the key is missing.
	    	Settings2.anchorAlarmRingtone = settings.getString("anchor_alarm_ringtone", "DEFAULT_RINGTONE_URI");
	    	PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("deep_depth_alarm_ringtone")) {
		    Settings2.deepDepthAlarmRingtone = settings.getString("deep_depth_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("shallow_depth_alarm_ringtone")) {
		    Settings2.shallowDepthAlarmRingtone = settings.getString("shallow_depth_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("max_wind_alarm_ringtone")) {
		    Settings2.maxWindAlarmRingtone = settings.getString("max_wind_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("min_wind_alarm_ringtone")) {
		   	Settings2.minWindAlarmRingtone = settings.getString("min_wind_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		   	PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("lost_target_ais_alarm_ringtone")) {
		    Settings2.lostTargetAisAlarmRingtone = settings.getString("lost_target_ais_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("dangerous_target_ais_alarm_ringtone")) {
		    Settings2.dangerousTargetAisAlarmRingtone = settings.getString("dangerous_target_ais_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("dangerous_target_ais_cpa_alarm_ringtone")) {
		    Settings2.dangerousTargetAisCpaAlarmRingtone = settings.getString("dangerous_target_ais_cpa_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("sar_msg_ais_alarm_ringtone")) {
	    	Settings2.sarMsgAisAlarmRingtone = settings.getString("sar_msg_ais_alarm_ringtone", "DEFAULT_RINGTONE_URI");
	    	PreferencesActivity.this.updateAlarmSummaries();
		   } else if (key.equals("lost_data_alarm_ringtone")) {
		    Settings2.lostDataAlarmRingtone = settings.getString("lost_data_alarm_ringtone", "DEFAULT_RINGTONE_URI");
		    PreferencesActivity.this.updateAlarmSummaries();
		} else if (key.equals("elapsed_time_between_engines") || key.equals("engine1_name") || key.equals("engine1_rpm_instance") || key.equals("engine1_watertemperature_instance") 
				    || key.equals("engine1_oilpressure_instance") || key.equals("engine1_alternator_instance") || key.equals("engine1_fuelrate_instance")
			        || key.equals("engine2_name") || key.equals("engine2_rpm_instance") || key.equals("engine2_watertemperature_instance") 
					|| key.equals("engine2_oilpressure_instance") || key.equals("engine2_alternator_instance") || key.equals("engine2_fuelrate_instance")) {
		    
		        //Reload engine settings
			    Settings2.reloadEnginePreferences(PreferencesActivity.this);
			    PreferencesActivity.this.updateEngineSummaries();
		    
		    } else if (key.equals("rpm_gauge_min_value") || key.equals("rpm_gauge_max_value") 
			    || key.equals("rpm_green_scale_low") || key.equals("rpm_green_scale_high")
			    || key.equals("rpm_red1_scale_low") || key.equals("rpm_red1_scale_high")
			    || key.equals("rpm_red2_scale_low") || key.equals("rpm_red2_scale_high")) {
				 // Any single rpm key re-reads all eight, so the gauges always see a complete set.
				 // The literals apply to missing keys.
				 Engine.rpmGaugeMin = Integer.parseInt(settings.getString("rpm_gauge_min_value", "0"));
				 Engine.rpmGaugeMax = Integer.parseInt(settings.getString("rpm_gauge_max_value", "5000"));
				 Engine.rpmGreenScaleLow = Integer.parseInt(settings.getString("rpm_green_scale_low", "800"));
				 Engine.rpmGreenScaleHigh = Integer.parseInt(settings.getString("rpm_green_scale_high", "3000"));
				 Engine.rpmRed1ScaleLow = Integer.parseInt(settings.getString("rpm_red1_scale_low", "0"));
				 Engine.rpmRed1ScaleHigh = Integer.parseInt(settings.getString("rpm_red1_scale_high", "800"));
				 Engine.rpmRed2ScaleLow = Integer.parseInt(settings.getString("rpm_red2_scale_low", "3500"));
				 Engine.rpmRed2ScaleHigh = Integer.parseInt(settings.getString("rpm_red2_scale_high", "5000"));
				 
				 Engine.updateGauges();
				 PreferencesActivity.this.updateEngineSummaries();
			     
		    } else if (key.equals("watertemp_gauge_min_value") || key.equals("watertemp_gauge_max_value")
			    || key.equals("watertemp_green_scale_low") || key.equals("watertemp_green_scale_high")
			    || key.equals("watertemp_blue_scale_low") || key.equals("watertemp_blue_scale_high")
			    || key.equals("watertemp_red1_scale_low") || key.equals("watertemp_red1_scale_high")
			    || key.equals("watertemp_red2_scale_low") || key.equals("watertemp_red2_scale_high")) {
				 // Water temperatures are entered in the display unit and stored after conversion;
				 // the defaults are in display units.
				 Engine.watertempGaugeMinStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_gauge_min_value", "30")));
				 Engine.watertempGaugeMaxStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_gauge_max_value", "120")));
				 Engine.watertempGreenScaleLowStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_green_scale_low", "55")));
				 Engine.watertempGreenScaleHighStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_green_scale_high", "95")));
				 Engine.watertempBlueScaleLowStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_blue_scale_low", "50")));
				 Engine.watertempBlueScaleHighStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_blue_scale_high", "55")));
				 Engine.watertempRed1ScaleLowStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_red1_scale_low", "95")));
				 Engine.watertempRed1ScaleHighStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_red1_scale_high", "100")));
				 Engine.watertempRed2ScaleLowStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_red2_scale_low", "95")));
				 Engine.watertempRed2ScaleHighStored = UnitConverter.temperatureFromDisplay(Float.parseFloat(settings.getString("watertemp_red2_scale_high", "100")));
				 
				 Engine.updateGauges();
				 PreferencesActivity.this.updateEngineSummaries();
					
		    } else if (key.equals("oilpressure_gauge_min_value") || key.equals("oilpressure_gauge_max_value") 
			    || key.equals("oilpressure_green_scale_low") || key.equals("oilpressure_green_scale_high")
			    || key.equals("oilpressure_red1_scale_low") || key.equals("oilpressure_red1_scale_high")
			    || key.equals("oilpressure_red2_scale_low") || key.equals("oilpressure_red2_scale_high")) {
		    	 Engine.oilPressureGaugeMinStored = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_gauge_min_value", "250")));
		    	 Engine.oilPressureGaugeMaxStored = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_gauge_max_value", "550")));
				 Engine.oilPressureGreenScaleLowStored = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_green_scale_low", "355")));
				 Engine.oilPressureGreenScaleHighStored = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_green_scale_high", "450")));
				 Engine.oilPressureRed1ScaleLowStored = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_red1_scale_low", "250")));
				 Engine.oilPressureRed1ScaleHighStored = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_red1_scale_high", "350")));
				 Engine.oilPressureRed2ScaleLowStored = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_red2_scale_low", "450")));
				 Engine.oilPressureRed2ScaleHighStored = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("oilpressure_red2_scale_high", "550")));
				 
				 Engine.updateGauges();
				 PreferencesActivity.this.updateEngineSummaries();
					 
		    } else if (key.equals("totalfuel_green_scale_low") || key.equals("totalfuel_green_scale_high")
			    || key.equals("totalfuel_red1_scale_low") || key.equals("totalfuel_red1_scale_high")
			    || key.equals("totalfuel_red2_scale_low") || key.equals("totalfuel_red2_scale_high")) {
			    		// Fuel scale values are used as entered, with no unit conversion.
			    		Engine.totalFuelGreenScaleLow = Float.parseFloat(settings.getString("totalfuel_green_scale_low", "15"));
						Engine.totalFuelGreenScaleHigh = Float.parseFloat(settings.getString("totalfuel_green_scale_high", "100"));
						Engine.totalFuelRed1ScaleLow = Float.parseFloat(settings.getString("totalfuel_red1_scale_low", "0"));
						Engine.totalFuelRed1ScaleHigh = Float.parseFloat(settings.getString("totalfuel_red1_scale_high", "15"));
						Engine.totalFuelRed2ScaleLow = Float.parseFloat(settings.getString("totalfuel_red2_scale_low", "85"));
						Engine.totalFuelRed2ScaleHigh = Float.parseFloat(settings.getString("totalfuel_red2_scale_high", "100"));
						
						Engine.updateGauges();
						PreferencesActivity.this.updateEngineSummaries();
					 
		    } else  if (key.equals("altpotential_gauge_min_value") || key.equals("altpotential_gauge_max_value") 
			    || key.equals("altpotential_green_scale_low") || key.equals("altpotential_green_scale_high")
			    || key.equals("altpotential_red1_scale_low") || key.equals("altpotential_red1_scale_high")
			    || key.equals("altpotential_red2_scale_low") || key.equals("altpotential_red2_scale_high")) {
		    		Engine.altPotentialGaugeMin = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("altpotential_gauge_min_value", "9.5")));
		    		Engine.altPotentialGaugeMax = UnitConverter.pressureFromDisplay(Float.parseFloat(settings.getString("altpotential_gauge_max_value", "11.5")));
		    		Engine.altPotentialGreenScaleLow = Float.parseFloat(settings.getString("altpotential_green_scale_low", "11.5"));
		    		Engine.altPotentialGreenScaleHigh = Float.parseFloat(settings.getString("altpotential_green_scale_high", "14.5"));
		    		Engine.altPotentialRed1ScaleLow = Float.parseFloat(settings.getString("altpotential_red1_scale_low", "9.5"));
					Engine.altPotentialRed1ScaleHigh = Float.parseFloat(settings.getString("altpotential_red1_scale_high", "11.5"));
		    		Engine.altPotentialRed2ScaleLow = Float.parseFloat(settings.getString("altpotential_red2_scale_low", "14.5"));
					Engine.altPotentialRed2ScaleHigh = Float.parseFloat(settings.getString("altpotential_red2_scale_high", "16.5"));
					
					Engine.updateGauges();
					PreferencesActivity.this.updateEngineSummaries();
					
			} else if (key.equals("firstswitchbank_instance") || key.equals("firstswitchbank_name") || key.equals("firstswitchbank_lostdata_interval") || key.equals("firstswitchbank_lostdata_alarm_ringtone")
						|| key.equals("firstswitchbank_0_switch_name") || key.equals("firstswitchbank_0_switch_interval") || key.equals("firstswitchbank_0_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_1_switch_name") || key.equals("firstswitchbank_1_switch_interval") || key.equals("firstswitchbank_1_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_2_switch_name") || key.equals("firstswitchbank_2_switch_interval") || key.equals("firstswitchbank_2_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_3_switch_name") || key.equals("firstswitchbank_3_switch_interval") || key.equals("firstswitchbank_3_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_4_switch_name") || key.equals("firstswitchbank_4_switch_interval") || key.equals("firstswitchbank_4_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_5_switch_name") || key.equals("firstswitchbank_5_switch_interval") || key.equals("firstswitchbank_5_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_6_switch_name") || key.equals("firstswitchbank_6_switch_interval") || key.equals("firstswitchbank_6_switch_alarm_ringtone")
						|| key.equals("firstswitchbank_7_switch_name") || key.equals("firstswitchbank_7_switch_interval") || key.equals("firstswitchbank_7_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_instance") || key.equals("secondswitchbank_name") || key.equals("secondswitchbank_lostdata_interval") || key.equals("secondswitchbank_lostdata_alarm_ringtone") 
						|| key.equals("secondswitchbank_0_switch_name") || key.equals("secondswitchbank_0_switch_interval") || key.equals("secondswitchbank_0_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_1_switch_name") || key.equals("secondswitchbank_1_switch_interval") || key.equals("secondswitchbank_1_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_2_switch_name") || key.equals("secondswitchbank_2_switch_interval") || key.equals("secondswitchbank_2_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_3_switch_name") || key.equals("secondswitchbank_3_switch_interval") || key.equals("secondswitchbank_3_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_4_switch_name") || key.equals("secondswitchbank_4_switch_interval") || key.equals("secondswitchbank_4_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_5_switch_name") || key.equals("secondswitchbank_5_switch_interval") || key.equals("secondswitchbank_5_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_6_switch_name") || key.equals("secondswitchbank_6_switch_interval") || key.equals("secondswitchbank_6_switch_alarm_ringtone")
						|| key.equals("secondswitchbank_7_switch_name") || key.equals("secondswitchbank_7_switch_interval") || key.equals("secondswitchbank_7_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_instance") || key.equals("thirdswitchbank_name") || key.equals("thirdswitchbank_lostdata_interval") || key.equals("thirdswitchbank_lostdata_alarm_ringtone")
						|| key.equals("thirdswitchbank_0_switch_name") || key.equals("thirdswitchbank_0_switch_interval") || key.equals("thirdswitchbank_0_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_1_switch_name") || key.equals("thirdswitchbank_1_switch_interval") || key.equals("thirdswitchbank_1_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_2_switch_name") || key.equals("thirdswitchbank_2_switch_interval") || key.equals("thirdswitchbank_2_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_3_switch_name") || key.equals("thirdswitchbank_3_switch_interval") || key.equals("thirdswitchbank_3_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_4_switch_name") || key.equals("thirdswitchbank_4_switch_interval") || key.equals("thirdswitchbank_4_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_5_switch_name") || key.equals("thirdswitchbank_5_switch_interval") || key.equals("thirdswitchbank_5_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_6_switch_name") || key.equals("thirdswitchbank_6_switch_interval") || key.equals("thirdswitchbank_6_switch_alarm_ringtone")
						|| key.equals("thirdswitchbank_7_switch_name") || key.equals("thirdswitchbank_7_switch_interval") || key.equals("thirdswitchbank_7_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_instance") || key.equals("fourthswitchbank_name") || key.equals("fourthswitchbank_lostdata_interval") || key.equals("fourthswitchbank_lostdata_alarm_ringtone")
						|| key.equals("fourthswitchbank_0_switch_name") || key.equals("fourthswitchbank_0_switch_interval") || key.equals("fourthswitchbank_0_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_1_switch_name") || key.equals("fourthswitchbank_1_switch_interval") || key.equals("fourthswitchbank_1_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_2_switch_name") || key.equals("fourthswitchbank_2_switch_interval") || key.equals("fourthswitchbank_2_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_3_switch_name") || key.equals("fourthswitchbank_3_switch_interval") || key.equals("fourthswitchbank_3_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_4_switch_name") || key.equals("fourthswitchbank_4_switch_interval") || key.equals("fourthswitchbank_4_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_5_switch_name") || key.equals("fourthswitchbank_5_switch_interval") || key.equals("fourthswitchbank_5_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_6_switch_name") || key.equals("fourthswitchbank_6_switch_interval") || key.equals("fourthswitchbank_6_switch_alarm_ringtone")
						|| key.equals("fourthswitchbank_7_switch_name") || key.equals("fourthswitchbank_7_switch_interval") || key.equals("fourthswitchbank_7_switch_alarm_ringtone")) {
					//Update switch bank settings
					Settings2.reloadSwitchBankPreferences(PreferencesActivity.this);
					// Any switch bank key reloads all four banks from the preferences.
					PreferencesActivity.this.updateSwitchBankSummaries();
			} else if (key.equals("tank0_instance") || key.equals("tank0_name") || key.equals("tank0_type") || key.equals("tank0_threshold") || key.equals("tank0_interval") || key.equals("tank0_alarm_ringtone")
						|| key.equals("tank1_instance") || key.equals("tank1_name") || key.equals("tank1_type") || key.equals("tank1_threshold") || key.equals("tank1_interval") || key.equals("tank1_alarm_ringtone")
						|| key.equals("tank2_instance") || key.equals("tank2_name") || key.equals("tank2_type") || key.equals("tank2_threshold") || key.equals("tank2_interval") || key.equals("tank2_alarm_ringtone")
						|| key.equals("tank3_instance") || key.equals("tank3_name") || key.equals("tank3_type") || key.equals("tank3_threshold") || key.equals("tank3_interval") || key.equals("tank3_alarm_ringtone")
						|| key.equals("tank4_instance") || key.equals("tank4_name") || key.equals("tank4_type") || key.equals("tank4_threshold") || key.equals("tank4_interval") || key.equals("tank4_alarm_ringtone")
						|| key.equals("tank5_instance") || key.equals("tank5_name") || key.equals("tank5_type") || key.equals("tank5_threshold") || key.equals("tank5_interval") || key.equals("tank5_alarm_ringtone")
						|| key.equals("tank6_instance") || key.equals("tank6_name") || key.equals("tank6_type") || key.equals("tank6_threshold") || key.equals("tank6_interval") || key.equals("tank6_alarm_ringtone")
						|| key.equals("tank7_instance") || key.equals("tank7_name") || key.equals("tank7_type") || key.equals("tank7_threshold") || key.equals("tank7_interval") || key.equals("tank7_alarm_ringtone")) {
					//Update tank settings
					Settings2.reloadTankPreferences(PreferencesActivity.this);
				    // Any tank key reloads all eight tanks from the preferences.
				    PreferencesActivity.this.updateTankSummaries();
			} else if (key.equals("sailview_labeltextsize") || key.equals("sailview_datatextsize") || key.equals("sailview_unittextsize") 
						|| key.equals("statistics_labeltextsize") || key.equals("statistics_datatextsize")
				        || key.equals("aisview_labeltextsize") || key.equals("aisview_datatextsize") || key.equals("aisview_unittextsize") || key.equals("aisview_gaugedatatextsize")
						|| key.equals("biganchorview_labeltextsize") || key.equals("biganchorview_datatextsize") || key.equals("biganchorview_unittextsize")
						|| key.equals("smallanchorview_labeltextsize") || key.equals("smallanchorview_datatextsize") || key.equals("smallanchorview_unittextsize")
						|| key.equals("bigaisitemview_labeltextsize") || key.equals("bigaisitemview_datatextsize") || key.equals("bigaisitemview_unittextsize")
						|| key.equals("smallaisitemview_labeltextsize") || key.equals("smallaisitemview_datatextsize") || key.equals("smallaisitemview_unittextsize")) {
					
					// Update text size
					PreferencesActivity.this.updateTextSizeSummaries();
					
			} else if (key.equals("messages_number") || key.equals("periodic_messages_time") || key.equals("message_number_set")|| key.equals("max_message_number")) {
					//Update message configuration
					
				 Settings2.reloadMessagePreferences(PreferencesActivity.this);
				 // Choosing a new number set moves the selection back to index 0.
				 if (key.equals("message_number_set")) Settings2.selectedIndex = 0;
				 PreferencesActivity.this.updateMessageSummaries();
				 if (key.equals("periodic_messages_time")) Settings2.verboseLog = true;
				 
			}

		}
				                 
	   };   
	
	//Load our OnSharedPreferenceChangeListener
	PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(changeListener);
	    
	//Get our preferences from preferences.xml
	addPreferencesFromResource(R.xml.preferences);
	
	//Enable home navigation and set action bar background
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
         getActionBar().setBackgroundDrawable(new ColorDrawable(Settings2.blackColor));
    }
	
    // Both labels and values are bare file names, so the stored choice is a file name. listFiles
    // returns null when the directory is missing or unreadable; the entries from the XML are then
    // left as they are.
    final ListPreference simfile = (ListPreference) findPreference("simulation_filename");
    if (simfile != null) {
        final File directory = new File(Settings2.simLogDir);
        final File[] files = directory.listFiles();
        //Create values
        if (directory.listFiles() != null) {
        	 // Create the array of Strings
             String[] entries = new String[directory.listFiles().length];
             String[] entryValues = new String[directory.listFiles().length];
             for (int i=0; i < directory.listFiles().length; i++) {
                entries[i] = files[i].getName();
                entryValues[i] = files[i].getName();
             }
             simfile.setEntries(entries);
             simfile.setEntryValues(entryValues);
         }
      }
	
    // The track picker lists the files in Settings2.tracksDir, using the same null handling as
    // above.
    final ListPreference loadfile = (ListPreference) findPreference("track_load");
    if (loadfile != null) {
        final File directory1 = new File(Settings2.tracksDir);
        final File[] files1 = directory1.listFiles();
        //Create values
        if (directory1.listFiles() != null) {
        	 // Create the array of Strings
             String[] entries1 = new String[directory1.listFiles().length];
             String[] entryValues1 = new String[directory1.listFiles().length];
             for (int i1=0; i1 < directory1.listFiles().length; i1++) {
                entries1[i1] = files1[i1].getName();
                entryValues1[i1] = files1[i1].getName();
             }
             loadfile.setEntries(entries1);
             loadfile.setEntryValues(entryValues1);
         }
      }
    
    //Populate waypoint choice
    final ListPreference loadfilewpt = (ListPreference) findPreference("waypoint_load");
    // The waypoint picker lists the files in Settings2.waypointsDir, using the same null handling
    // as above.
    if (loadfilewpt != null) {
        final File directory2 = new File(Settings2.waypointsDir);
        final File[] files = directory2.listFiles();
        //Create values
        if (directory2.listFiles() != null) {
        	 // Create the array of Strings
             String[] entries1 = new String[directory2.listFiles().length];
             String[] entryValues1 = new String[directory2.listFiles().length];
             for (int i=0; i < directory2.listFiles().length; i++) {
                entries1[i] = files[i].getName();
                entryValues1[i] = files[i].getName();
             }
             loadfilewpt.setEntries(entries1);
             loadfilewpt.setEntryValues(entryValues1);
         }
      }
    
    
    
    //Load unit 
    UnitConverter.loadUnits(this);
    
    //Init labels
    updateGeneralSummaries();
    // The summaries are built after UnitConverter.loadUnits so labels show the current units.
    updateUnitSummaries();
    updateLanguageSummary();
    updateNmeaDeviceSummary();
    updateCogSogSummary();
    updateAlarmSummaries();
    updateTextSizeSummaries();
    updateMessageSummaries();
    updateConnectionSummaries();
    updateForwardingSummaries();
    updateTrackSummaries();   
    updateEngineSummaries();
    updateSwitchBankSummaries();
	updateTankSummaries(); 
	
	//Test message listener
	final PreferenceScreen prefMessageScreen = (PreferenceScreen) findPreference("send_test_message");
	// The test message is sent when a number exists and either messages are enabled or the number
	// is not blank. Otherwise the setup dialog opens. Returning true marks the click as handled.
	prefMessageScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {
				//Verify if number is set
				if ((Settings2.messagesNumber != null) && (Settings2.messagesOk  || (Settings2.messagesNumber.trim().length() != 0))) {
				     //Call send procedure
				     SmsData.sendTestMessage(PreferencesActivity.this);			
				} else {
					     //Provide information
					     SmsData.showMessageSetupDialog(PreferencesActivity.this, null);
			    }
					return true;
				}
	//End inner class
	});	
	
	//SET METHODS FOR UNIT PREFERENCES SUBSCREEN Listener
	   final PreferenceScreen unitpreferencesScreen = (PreferenceScreen) findPreference("unit_preferences");
	   // Returning false keeps the default click handling, so the subscreen still opens after the
	   // flag is set.
	   unitpreferencesScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	       unitPreferencesOpened = true;
	                   return false;
	        }
	//End inner class
	   });
	   
	//SET METHODS FOR CONNECTION PREFERENCES SUBSCREEN Listener
	   final PreferenceScreen connectionpreferencesScreen = (PreferenceScreen) findPreference("connection_preferences");
	   connectionpreferencesScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	  	   connectionOpened = true;
	                   return false;
	        }
	//End inner class
	   });
	   
	//SET METHODS FOR LANGUAGE SELECTION Listener
	   final ListPreference pexit_bttn = (ListPreference) findPreference("language_selection");
	   pexit_bttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	       languageSelectionOpened = true;
	                   return false;
	        }
	//End inner class
	  });
	   
	//SET METHODS FOR NMEA PREFERENCES SUBSCREEN Listener
	   final PreferenceScreen nmeopbttn = (PreferenceScreen) findPreference("nmea_preferences");
	   nmeopbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	       nmeaPreferencesOpened = true;
	                   return false;
	        }
	//End inner class
	  });
	   	   
	//SET METHODS FOR LOAD SAVED TRACK Listener
	  final ListPreference pload_tk_bttn = (ListPreference) findPreference("track_load");
	  // The flag is set as the picker opens, so the later track_load change can show its dialog.
	  pload_tk_bttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	          public boolean onPreferenceClick(final Preference preference) {
	        	       trackLoadOpened = true;
	                   return false;
	        }
	//End inner class
	  });
	  
	//INVOKE WAYPOINT LOAD PICKER Listener
		   final ListPreference pwpbttn = (ListPreference) findPreference("waypoint_load");
		   pwpbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		          public boolean onPreferenceClick(final Preference preference) {
		        	  	   waypointLoadOpened = true;
		                   return false;
		        }
		//End inner class
		   });
	   
	 //SET METHODS FOR SAVE ALL WAYPOINTS Listener
		   final PreferenceScreen swptbttn = (PreferenceScreen) findPreference("waypoint_save");
		   swptbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		          public boolean onPreferenceClick(final Preference preference) {
		        	  	  try {
					    	   saveWaypointListDialog.show();
					       } catch (final Exception ex) {
					       }
		                   return false;
		        }
		//End inner class
		   });
	   
	   
	 //SET METHODS FOR DELETE ALL WAYPOINTS Listener
		   final PreferenceScreen dwptbttn = (PreferenceScreen) findPreference("waypoint_delete_all");
		   dwptbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		          public boolean onPreferenceClick(final Preference preference) {
		        	  	  try {
					    	   deleteAllWaypointsDialog.show();
					       } catch (final Exception ex) {
					       }
		                   return false;
		        }
		//End inner class
		   });
		   
		//SET METHODS FOR DELETE ALL TRACKS Listener
		   final PreferenceScreen dtktbttn = (PreferenceScreen) findPreference("track_delete_all");
		   dtktbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				          public boolean onPreferenceClick(final Preference preference) {
				        	  	  
									// Deleting all tracks requires Settings2.alarmsMuted;
									// otherwise activation is requested instead.
									if (!Settings2.alarmsMuted) {
										Settings2.requestFeatureActivation(PreferencesActivity.this, null);
									} else {
										try {
											deleteAllTracksDialog.show();
										} catch (final Exception ex) {
										}
									}
									return false;
				        }
							//End inner class
						});
		   
		   
		 //SET METHODS FOR RESTORE DEFAULT PREFERENCES Listener
		   final PreferenceScreen defprefbttn = (PreferenceScreen) findPreference("restore_defaults_preferences");
		   // The restore dialog finishes the activity on confirmation.
		   defprefbttn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		          public boolean onPreferenceClick(final Preference preference) {
		        	  	  try {
		        	  		defaultValuesDialog.show();
					       } catch (final Exception ex) {
					       }
		                   return false;
		        }
		//End inner class
		   });
		
}

	/**
	 * Pushes all preferences back into Settings2 and clears the two load pickers.
	 */
	@Override
		public void onDestroy() {
		    // Every preference group is reloaded into Settings2 as the screen closes, so edits
		    // reach the rest of the app even for keys the listener does not handle.
		    super.onDestroy();	
		    Settings2.reloadGeneralPreferences(this);
		    Settings2.reloadAlarmPreferences(this);
		    Settings2.reloadEnginePreferences(this);
		    Settings2.reloadSwitchBankPreferences(this);
		    Settings2.reloadTankPreferences(this);
		    Settings2.reloadViewPreferences(this);
		    Settings2.reloadConnectionPreferences(this);
		    Settings2.reloadTrackPreferences(this);
		    Settings2.reloadMessagePreferences(this);
		    Settings2.reloadChartPreferences(this);  
		    Settings2.reloadAisPreferences(this);
		    Settings2.reloadNmeaPreferences(this);
		    
			 // RESET Track load preferences
		    SharedPreferences settings0 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            settings0.edit(); 
            SharedPreferences.Editor editor0 = settings0.edit();
            // changeListener was registered in onCreate and is not removed in this class, so it
            // still sees this write. That is why the track_load and waypoint_load branches check
            // isFinishing before showing a dialog.
            editor0.putString("track_load", " ");
            editor0.commit();
            
            SharedPreferences settings5 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            settings0.edit(); 
            SharedPreferences.Editor editor5 = settings5.edit();
            editor5.putString("waypoint_load", " ");
            editor5.commit();
		    
		    Settings2.notified = true;
		   
		}
	
		/**
		 * Back clears the state that marks this screen active before the default handling runs.
		 */
		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		  
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		       // Clearing initialized here stops onStop from updating the foreground notification
		       // after a normal Back exit.
		       initialized = false;
		       Settings2.preferencesActive = false;
		    }
		    return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public boolean onOptionsItemSelected(final MenuItem item)
        {
                switch (item.getItemId())
                {
                // Same cleanup as Back, followed by finish. Every item is reported as handled.
                case android.R.id.home:
                	initialized = false;
	            	Settings2.preferencesActive = false;
                    PreferencesActivity.this.finish();
                }
                return true;
        }
	 
		@Override
		public void onResume() {
		    super.onResume();
		
		    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    settings.getString("language_selection", "def");
		    String lang = settings.getString("language_selection", "def");
		    // The locale is applied again on every resume so the chosen language holds when the
		    // screen returns. "def" keeps the system locale.
		    if (!lang.equals("def")) {
		        Locale locale = new Locale(lang);
		        Locale.setDefault(locale);
		        Configuration config = new Configuration();
		        config.locale = locale;
		        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		    }
		
		   // Settings2.preferencesActive is true while this screen is in front. Back and home
		   // clear it.
		   Settings2.preferencesActive = true;
		  
		   initialized = true;
		   
		   // Called with false on every resume; onStop passes true only when initialized is still
		   // set.
		   Notifications.updateForegroundNotification(getApplicationContext(), Boolean.valueOf(false));
		}
		
		/**
		 * The notification is updated with true only if the screen was left without Back or home.
		 */
		@Override
		public void onStop() {
			super.onStop();

			// initialized is true from onResume until the user leaves by Back or the home button.
			// So the notification is updated with true only when the activity stops in some other
			// way.
			if (initialized) {
				Notifications.updateForegroundNotification(getApplicationContext(), Boolean.valueOf(true));
			}
		}
}
