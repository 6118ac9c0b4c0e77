package net.syredor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import net.syredor.adapters.ScreenLayout;
import net.syredor.chart.AisData;
import net.syredor.chart.ChartManager;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.Engine;
import net.syredor.chart.GooglePlayBilling;
import net.syredor.chart.NavigationData;
import net.syredor.chart.RulerOverlay;
import net.syredor.chart.Settings2;
import net.syredor.chart.SwitchBank;
import net.syredor.chart.TankBank;
import net.syredor.chart.TrackOverlay;
import net.syredor.chart.Waypoint;
import net.syredor.chartitem.AisItemDialog;
import net.syredor.chartitem.WaypointEditDialog;
import net.syredor.chartitem.WaypointViewDialog;

import org.mapsforge.android.maps.MapView;

/**
 * The chart screen. The shared classes do the work: this activity only creates the map and its
 * overlay, the panels and lists that the menu shows in its place, and refreshes them from the
 * data service like the main screen's ticker. It returns 2222 (restart) and 9999 (exit) to NmeaMonitorActivity.
 */
public class AisNmeaActivity extends Activity
{
	private GooglePlayBilling billing;
	private ProgressThread progressThread;
	private View chartOverlay;
	private View[] panels;
	private boolean chartListReady;
	private List<Waypoint> waypoints;
	private Float anchorRadius;
	private Point downPoint;
	private Point lastPoint;
	private int rulerHandle;
	private volatile int shownEngine;
	/**
	 * Same bits as NmeaMonitorActivity's handler, for the panels of this screen. Every message also
	 * moves the own ship and the AIS targets and redraws the chart overlay.
	 */
	private Handler progressHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			float pivot = Settings2.navWindImageSize / 2f;
			float enginePivot = Settings2.engineWindImageSize / 2f;
			if((msg.what & 0x1) > 0)
			{
				NavigationData.refreshTexts(0);
			}
			if((msg.what & 0x2) > 0)
			{
				NavigationData.windPanel.updateDisplay(0, pivot, enginePivot);
			}
			if((msg.what & 0x4) > 0)
			{
				NavigationData.windPanel.updateDisplay(1, pivot, enginePivot);
			}
			if((msg.what & 0x8) > 0)
			{
				NavigationData.windPanel.updateDisplay(2, pivot, enginePivot);
			}
			if((msg.what & 0x10) > 0)
			{
				NavigationData.windPanel.updateDisplay(4, pivot, enginePivot);
			}
			if((msg.what & 0x20) > 0)
			{
				NavigationData.navSource.updateDisplay(0, anchorRadius);
			}
			if((msg.what & 0x40) > 0)
			{
				NavigationData.refreshTexts(1);
			}
			if((msg.what & 0x80) > 0)
			{
				NavigationData.navSource.updateDisplay(1, anchorRadius);
			}
			if((msg.what & 0x400) > 0)
			{
				NavigationData.navSource.updateDisplay(3, anchorRadius);
			}
			if((msg.what & 0x800) > 0)
			{
				NavigationData.navSource.updateDisplay(2, anchorRadius);
			}
			if((msg.what & 0x100) > 0)
			{
				NavigationData.refreshTexts(3);
			}
			if((msg.what & 0x200) > 0)
			{
				NavigationData.refreshTexts(2);
			}
			if((msg.what & 0x40000) > 0)
			{
				Engine.engines[shownEngine].refreshText();
			}
			if((msg.what & 0x1000) > 0)
			{
				NavigationData.navSource.applyColors(0);
				NavigationData.navSource.applyColors(1);
				NavigationData.navSource.applyColors(3);
				NavigationData.windPanel.applyColors(0);
				NavigationData.windPanel.applyColors(1);
				NavigationData.windPanel.applyColors(2);
				NavigationData.windPanel.applyColors(3);
				NavigationData.windPanel.applyColors(4);
				NavigationData.windPanel.applyColors(5);
				NavigationData.applyColors(0);
				NavigationData.applyColors(1);
				NavigationData.applyColors(3);
				NavigationData.applyColors(2);
				NavigationData.applyColors(12);
				// Slot 4 is the anchor: its colours decide whether the distance and drift icon move.
				NavigationData.navSource.applyColors(4);
				NavigationData.navSource.updateDisplay(4, anchorRadius);
				Engine.engines[shownEngine].updateDisplay();
			}
			// Lists change when a dialog or the service sets notified, and the switch and tank
			// states about every 2.2 s.
			if(Settings2.notified)
			{
				Settings2.notified = false;
				refreshLists();
			}
			if((msg.what & 0x4000) > 0)
			{
				SwitchBank.refreshList(AisNmeaActivity.this);
				TankBank.refreshList(AisNmeaActivity.this);
			}
			AisData.refreshOwn();
			AisData.refreshAisView(AisNmeaActivity.this, (msg.what & 0x2000) > 0);
			chartOverlay.invalidate();
		}
	};
	/**
	 * The main screen's ticker without its start-up wait: this screen is opened from the main
	 * screen, so the service already runs.
	 */
	private class ProgressThread extends Thread
	{
		Handler uiHandler;
		volatile int state;
		final int stoppedState = 0;
		final int runningState = 1;

		ProgressThread(Handler uiHandler)
		{
			this.uiHandler = uiHandler;
		}

		public void setState(int state)
		{
			this.state = state;
		}

		public void run()
		{
			int veryFastFlags = 0;
			int fastFlags = 0;
			int refreshFlags = 0;
			int slowFlags = 0;
			int statisticsFlags = 20;
			int engineTicks = 0;
			while(state == runningState)
			{
				try
				{
					Thread.sleep(200);
				}
				catch(InterruptedException e)
				{
				}
				veryFastFlags++;
				fastFlags++;
				refreshFlags++;
				slowFlags++;
				statisticsFlags++;
				int robustFlags = 0;
				if(veryFastFlags > 7)
				{
					if((Boolean)NavigationData.windPanel.getValue(NavigationData.windPanel.keyAwFresh))
					{
						robustFlags |= 0x2;
					}
					veryFastFlags = 0;
				}
				if(statisticsFlags > 20)
				{
					robustFlags |= 0x2000;
					statisticsFlags = 0;
				}
				if(fastFlags > 1)
				{
					robustFlags |= 0x800;
					fastFlags = 0;
				}
				if(refreshFlags > 5)
				{
					robustFlags |= 0x1000;
					refreshFlags = 0;
				}
				if(slowFlags > 10)
				{
					robustFlags |= 0x4000;
					slowFlags = 0;
				}
				robustFlags |= NavigationData.collectChanges();
				// All engines share the panel's views: they take turns every elapsedTimeBetweenEngines
				// seconds (5 ticks a second).
				if(++engineTicks > Engine.elapsedTimeBetweenEngines * 5)
				{
					shownEngine = (shownEngine + 1) % Engine.engines.length;
					engineTicks = 0;
					robustFlags |= 0x41000;
				}
				robustFlags |= Engine.engines[shownEngine].computeChangeMask();
				if(state == runningState)
				{
					Message msg = uiHandler.obtainMessage();
					msg.what = robustFlags;
					uiHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aisnmeaactivity);
		billing = new GooglePlayBilling(this);
		// The chart manager buys licences and restores purchases through it.
		Settings2.connectionHandler = billing;
		// A purchase's payload is made from the saved Google account.
		billing.getValidAccountName();
		// The map, then the overlay that the shared classes draw on, then the AIS sprites, all
		// with the map's pixel origin.
		FrameLayout chartFrame = (FrameLayout) findViewById(R.id.chartframe);
		ChartOsmData.mapView = new MapView(this);
		chartFrame.addView(ChartOsmData.mapView);
		// Loading the charts again hands the first chart file to the new map view.
		ChartManager.loadChartsFromDatabase();
		chartOverlay = new View(this)
		{
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh)
			{
				RulerOverlay.setScreenSize(w, h);
			}
			@Override
			protected void onDraw(Canvas canvas)
			{
				if(Settings2.displayedTrack != null)
				{
					Settings2.displayedTrack.drawScrolledTrack(canvas, false);
				}
				if(Settings2.activeRoute != null)
				{
					Settings2.activeRoute.drawTrack(canvas, false);
				}
				for(Waypoint waypoint : waypoints)
				{
					Integer[] xy = ChartOsmData.geoToPixel(waypoint.getLatitude(), waypoint.getLongitude());
					Bitmap icon = waypoint.getImageForType();
					if(xy != null && icon != null && ChartOsmData.isInMap(waypoint.getLatitude(), waypoint.getLongitude()))
					{
						canvas.drawBitmap(icon, xy[0] - icon.getWidth() / 2, xy[1] - icon.getHeight() / 2, null);
					}
				}
				AisData.drawCourseVectors(canvas);
				AisData.drawTargetLabels(canvas);
				RulerOverlay.drawToggle(canvas);
				if(RulerOverlay.isDragging())
				{
					RulerOverlay.drawRuler(canvas);
				}
			}
		};
		chartFrame.addView(chartOverlay);
		AisData.setEnabled(true);
		AisData.initViews(this, chartFrame);
		ChartOsmData.mapView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Point point = new Point((int) event.getX(), (int) event.getY());
				switch(event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					downPoint = point;
					rulerHandle = RulerOverlay.isDragging() ? RulerOverlay.hitTestHandle(event.getX(), event.getY(), Settings2.wpIconPx) : 0;
					break;
				case MotionEvent.ACTION_MOVE:
					// moveHandle adds origin minus destination, so the new point comes first and
					// the handle follows the finger.
					if(rulerHandle > 0)
					{
						RulerOverlay.moveHandle(rulerHandle, point, lastPoint);
					}
					break;
				case MotionEvent.ACTION_UP:
					if(rulerHandle == 0 && Math.abs(point.x - downPoint.x) + Math.abs(point.y - downPoint.y) < Settings2.wpIconPx / 2)
					{
						// A long press creates a waypoint at the pressed position.
						if(event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout())
						{
							org.mapsforge.a.a.c position = ChartOsmData.mapView.getProjection().a(point.x, point.y);
							new WaypointEditDialog(AisNmeaActivity.this, R.style.aisitemdialogtheme, position.a, position.b_3).show();
						}
						else
						{
							onChartTap(point.x, point.y);
						}
					}
					break;
				}
				lastPoint = point;
				// The map pans unless a ruler handle is being dragged.
				if(rulerHandle == 0)
				{
					v.onTouchEvent(event);
				}
				chartOverlay.invalidate();
				return true;
			}
		});
		// Panels: their widths come from setNavigationLayout, so it runs first.
		ScreenLayout.setNavigationLayout(this);
		ScreenLayout.setAnchorLayout(this);
		ScreenLayout.setAnchorTextSizes(this);
		ScreenLayout.setEngineLayout(this);
		Settings2.loadTextSizes(getApplicationContext());
		ScreenLayout.setEngineTextSizes(this, Settings2.aisLabelTextSize, Settings2.aisDataTextSize, Settings2.aisUnitTextSize, Settings2.aisGaugeDataTextSize);
		Engine.bindViews(this);
		anchorRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Settings2.anchorBottomWidth, getResources().getDisplayMetrics()) / 2f;
		NavigationData.navSource.setAnchorIcon((ImageView) findViewById(R.id.anchoricon), anchorRadius,
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Settings2.anchorBottomHeight, getResources().getDisplayMetrics()) / 2f);
		panels = new View[] { chartFrame, findViewById(R.id.navpanel), findViewById(R.id.anchorpanel), findViewById(R.id.enginepanel),
			findViewById(R.id.ais_list_view), findViewById(R.id.waypoints_list_view), findViewById(R.id.trackspanel),
			findViewById(R.id.switches_list_view), findViewById(R.id.tanks_list_view), findViewById(R.id.chartlistview) };
		findViewById(R.id.dropanchorbutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Sets the anchor at the current position when it is locked; the service's anchor
				// watch then measures the distance from it.
				NavigationData.dropAnchor();
				NavigationData.updateAnchorDisplay();
			}
		});
		findViewById(R.id.weighanchorbutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NavigationData.clearAnchorDisplay();
			}
		});
		findViewById(R.id.trackcreatetrackbutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(TrackOverlay.isRecording())
				{
					TrackOverlay.confirmStopTrack(AisNmeaActivity.this);
				}
				else
				{
					TrackOverlay.confirmCreateTrack(AisNmeaActivity.this);
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Settings2.currentActivityClass = getClass();
		NavigationData.bindViews(this);
		NavigationData.windPanel.bindViews(this);
		NavigationData.navSource.bindViews(this);
		NavigationData.resetTrackers();
		for(Engine engine : Engine.engines)
		{
			engine.reset();
		}
		AisData.start();
		refreshLists();
		progressThread = new ProgressThread(progressHandler);
		progressThread.setState(progressThread.runningState);
		progressThread.setName("Chart Progress Thread");
		progressThread.start();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		progressThread.setState(progressThread.stoppedState);
		AisData.stop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		billing.destroy();
		ChartOsmData.mapView = null;
	}

	/**
	 * 2222 and 9999 from the preferences are handed on to the main screen, which restarts or
	 * exits. Anything else may be a purchase result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if((resultCode == 2222) || (resultCode == 9999))
		{
			setResult(resultCode);
			finish();
		}
		else
		{
			billing.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		String[] titles = getResources().getStringArray(R.array.chartscreen_menu);
		for(int i = 0; i < titles.length; i++)
		{
			menu.add(Menu.NONE, i, i, titles[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Items 0-9 show the chart or one panel in its place, 10 opens the preferences and 11 exits
	 * the app.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id < panels.length)
		{
			for(int i = 0; i < panels.length; i++)
			{
				panels[i].setVisibility((i == id) ? View.VISIBLE : View.GONE);
			}
			// The chart manager may download the chart index, so it starts when its list is first
			// shown.
			if((panels[id].getId() == R.id.chartlistview) && !chartListReady)
			{
				chartListReady = true;
				ChartManager.initChartManager(this, (ExpandableListView) panels[id]);
			}
			refreshLists();
		}
		else if(id == panels.length)
		{
			startActivityForResult(new Intent(this, PreferencesActivity.class), 1111);
		}
		else
		{
			setResult(9999);
			finish();
		}
		return true;
	}

	private void refreshLists()
	{
		waypoints = Settings2.dataStore.getAllWaypoints();
		AisData.refreshAisView(this, true);
		Waypoint.loadWaypointList(this);
		TrackOverlay.initTrackList(this);
		SwitchBank.refreshList(this);
		TankBank.refreshList(this);
	}

	/**
	 * A tap toggles the ruler, or opens the AIS target or the waypoint under it.
	 */
	private void onChartTap(int x, int y)
	{
		if(RulerOverlay.handleToggleTap((float) x, (float) y))
		{
			return;
		}
		int index = AisData.findTarget(x, y, AisData.scaledAisIcon.getWidth());
		Waypoint waypoint = (index < 0) ? Waypoint.findWaypointNear(x, y, Settings2.wpIconPx) : null;
		try
		{
			Settings2.writePermit.acquire();
		}
		catch(InterruptedException e)
		{
		}
		if(index >= 0)
		{
			AisData.setOwnMmsi(AisData.copyTarget(index).mmsi);
			new AisItemDialog(this, R.style.customdialogtheme, index, getResources().getString(R.string.starboard),
				getResources().getString(R.string.port)).show();
		}
		else if(waypoint != null)
		{
			Waypoint.setSelectedIndex(waypoint.getNumber());
			new WaypointViewDialog(this, R.style.aisitemdialogtheme, waypoint, getResources().getString(R.string.starboard),
				getResources().getString(R.string.port)).show();
			Settings2.notified = true;
		}
		Settings2.writePermit.release();
	}
}
