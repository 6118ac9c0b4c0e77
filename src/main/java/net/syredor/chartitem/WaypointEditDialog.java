/*
 * Provides a dialog that creates a waypoint at given coordinates or edits an existing one. The
 * latitude and longitude are split into sign, degree and minute fields, the type is picked from a
 * six-entry list, and there is a summary and an optional PNG or JPG image chosen by browsing
 * external storage. The constructor that is called sets isEdit, which later decides whether the
 * create button adds a new Waypoint or updates the stored one under its existing number. onCreate
 * binds the views, fills them, wires every button and starts a ProgressThread whose once-a-second
 * messages to progressHandler recolour the on-ship button by position freshness; onStop ends that
 * loop. typeIndex and imagePath are shared by the type dialog, the file picker and the
 * delete-image dialog, which update them along with the icon and photo views, and the create
 * button reads them when saving.
 */
package net.syredor.chartitem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import net.syredor.activities.R;
import net.syredor.adapters.GeoPosition;
import net.syredor.chart.NavigationData;
import net.syredor.chart.Settings2;
import net.syredor.chart.Waypoint;

@SuppressWarnings("unused")
public class WaypointEditDialog extends Dialog
{
   Context           context;
   Waypoint          waypoint;
   /**
    * Coordinates shown when the form opens, replaced by the on-ship button with the current
    * navigation position; the create button reads the edit fields, not these.
    */
   Double            latitude;
   Double            longitude;
   /**
    * True when built from an existing Waypoint; selects update instead of add, the edit labels,
    * and the loading of name, summary, type, icon and photo.
    */
   Boolean           isEdit;
   TextView          nameLabel;
   TextView          latLabel;
   TextView          latDegSymbol;
   TextView          latMinSymbol;
   TextView          lonLabel;
   TextView          lonDegSymbol;
   TextView          lonMinSymbol;
   TextView          typeLabel;
   TextView          summaryLabel;
   TextView          imageLabel;
   TextView          createLabel;
   Button            onShipButton;
   EditText          nameEdit;
   EditText          latSignEdit;
   EditText          latDegEdit;
   EditText          latMinEdit;
   EditText          lonSignEdit;
   EditText          lonDegEdit;
   EditText          lonMinEdit;
   EditText          summaryEdit;
   Button            typeButton;
   Button            imageButton;
   Button            createButton;
   Button            cancelButton;
   ImageButton       deleteImageButton;
   ImageView         iconView;
   ImageView         photoView;
   /**
    * Type code of the waypoint, -1 until one is chosen or loaded; the type list maps position p to
    * code p + 1, so codes 1 to 6 cover its six entries.
    */
   Integer           typeIndex         = -1;
   /**
    * Code held before the latest list selection, restored by the type dialog's negative button.
    */
   Integer           previousTypeIndex = -1;
   /**
    * Absolute path of the chosen image, or null when none; saved with the waypoint and used with
    * typeIndex to pick the icon drawable.
    */
   String            imagePath         = null;
   /**
    * Kept so a new type or delete dialog is built only when the previous one is gone or hidden, so
    * repeated taps do not stack copies.
    */
   AlertDialog       typeDialog;
   AlertDialog       deleteDialog;
   ProgressThread    progressThread;
   /**
    * Set while the file picker is in use so further image-button taps are ignored; cleared when a
    * file is chosen, the picker is cancelled or no listing exists.
    */
   boolean           browsing          = false;

   // File picker
   private File              currentDir;
   /**
    * Entries offered by the picker, with ".." at position 0 below the top level.
    */
   private String[]          fileNames;
   /**
    * Paths relative to external storage, indexed by depth: slot 0 is the empty root path and each
    * entered directory appends "/name" to its parent's path.
    */
   private String[]          dirNames;
   /**
    * One more than the dirNames slot of the directory being listed, once loadFileList has counted
    * it.
    */
   private int               dirDepth;
   private String            selectedFileName;
   /**
    * Single permit guarding the test and set of browsing in the image button handler.
    */
   Semaphore lock;



   /**
    * Create mode: there is no existing waypoint, so imagePath stays null and typeIndex stays -1
    * until the user picks them.
    */
   public WaypointEditDialog(Context mainContext, int mainTheme, Double waypointLat, Double waypointLon)
   {
      super(mainContext, mainTheme);
      context = mainContext;
      isEdit = false;
      latitude = waypointLat;
      longitude = waypointLon;
      waypoint = null;
      browsing = false;
      lock = new Semaphore(1);

   }



   /**
    * Edit mode: coordinates and image path are copied from the waypoint here; its name, summary
    * and type are read later in onCreate.
    */
   public WaypointEditDialog(Context mainContext, int mainTheme, Waypoint mainWaypoint)
   {
      super(mainContext, mainTheme);
      context = mainContext;
      isEdit = true;
      latitude = mainWaypoint.getLatitude();
      longitude = mainWaypoint.getLongitude();
      waypoint = mainWaypoint;
      imagePath = mainWaypoint.getImagePath();
      browsing = false;
      lock = new Semaphore(1);
   }



   /**
    * item is the list position to pre-check, passed as typeIndex - 1; in create mode typeIndex is
    * -1, giving -2, outside the six positions.
    */
   private void showTypeDialog(int item)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(context.getResources().getString(R.string.waypointtypeselection));
      builder.setSingleChoiceItems(
            new CharSequence[]
            {context.getResources().getString(R.string.waypointgenericlabel),
                  context.getResources().getString(R.string.waypointanchoragelabel),
                  context.getResources().getString(R.string.waypointdivinglabel),
                  context.getResources().getString(R.string.waypointfishinglabel),
                  context.getResources().getString(R.string.waypointdangerouslabel),
                  context.getResources().getString(R.string.waypointmoblabel)}, item, new DialogInterface.OnClickListener()
            {
         public void onClick(DialogInterface dialog, int item)
         {
            // Each tap only records the choice; the icon changes on the positive button. Example:
            // with code 2 shown, tapping position 3 leaves previousTypeIndex 2 and typeIndex 4.
            previousTypeIndex = typeIndex;
            typeIndex = item + 1;
         }
      });

      builder.setPositiveButton(context.getResources().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener()
            {
         public void onClick(DialogInterface dialog, int id)
         {
            if (isEdit)
            {
               // The icon drawable comes from the type code together with the current image path.
               iconView.setImageDrawable(context.getResources().getDrawable(Waypoint.getImageResource(typeIndex, imagePath)));

               if (typeIndex >= 0)
               {
                  // Codes 5 and 6, the entries labelled by waypointdangerouslabel and
                  // waypointmoblabel at list positions 4 and 5, are tinted red; any other set code
                  // is tinted orange.
                  if (typeIndex == 5 ||
                        typeIndex == 6)
                     iconView.setColorFilter(Color.RED);
                  else
                     iconView.setColorFilter(Waypoint.orangeColor);
               }
            }
            else
            {
               iconView.setImageDrawable(context.getResources().getDrawable(Waypoint.getImageResource(typeIndex, imagePath)));

               if (typeIndex >= 0)
               {
                  if (typeIndex == 5 ||
                        typeIndex == 6)
                     iconView.setColorFilter(Color.RED);
                  else
                     iconView.setColorFilter(Waypoint.orangeColor);
               }
            }
         }
      });

      builder.setNegativeButton(context.getResources().getString(R.string.alert_dialog_neutral), new DialogInterface.OnClickListener()
            {
         public void onClick(DialogInterface dialog, int id)
         {
            // Restores the code held before the latest selection; while previousTypeIndex is still
            // -1 the chosen code stays.
            if (previousTypeIndex >= 0)
               typeIndex = previousTypeIndex;
         }
      });

      if (typeDialog == null || !typeDialog.isShowing())
      {
         typeDialog = builder.create();
         try
         {
            typeDialog.show();
         }
         catch (Exception e)
         {
         }
      }
   }



   /**
    * Shown when either parsed coordinate is out of range; the waypoint is not saved and the edit
    * dialog stays open.
    */
   private void showBadLatitudeDialog()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(context.getString(R.string.incorrect_lat_waypoint_alert_dialog_message)).setCancelable(false).setPositiveButton(context.getResources()
            .getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener()
            {
         public void onClick(final DialogInterface dialog, final int id)
         {
            dialog.cancel();
         }
      });
      final AlertDialog alert = builder.create();
      try
      {
         alert.show();
      }
      catch (Exception e)
      {
      }
   }



   /**
    * Confirms removal of the image. Yes clears imagePath, re-resolves the icon without an image
    * when a type is set, and puts the camera placeholder back in the photo view.
    */
   private void showDeleteImageDialog()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(context.getString(R.string.verify_delete_image_waypoint_alert_dialog_message)).setCancelable(false).setPositiveButton(context
            .getResources().getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener()
      {
         public void onClick(final DialogInterface dialog, final int id)
         {
            imagePath = null;
            if (typeIndex >= 0)
            {
               iconView.setImageDrawable(context.getResources().getDrawable(Waypoint.getImageResource(typeIndex, imagePath)));
            }
            photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.camera));
            Settings2.notified = true;
            dialog.cancel();
         }
      }).setNegativeButton(context.getResources().getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener()
      {
         public void onClick(final DialogInterface dialog, final int id)
         {
            dialog.cancel();
         }
      });

      if (deleteDialog == null || !deleteDialog.isShowing())
      {
         deleteDialog = builder.create();
         try
         {
            deleteDialog.show();
         }
         catch (Exception e)
         {
         }
      }
   }



   /**
    * Lists fileNames in a dialog titled with the current directory; choosing a directory moves
    * currentDir and reloads, and choosing a file makes it the image.
    */
   private void showFilePicker()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(currentDir.getAbsolutePath());
      // With no listing the picker is not shown, and browsing is cleared so the image button
      // works again.
      if (fileNames == null)
      {
         browsing = false;
         return;
      }

      builder.setItems(fileNames, new DialogInterface.OnClickListener()
           {
         public void onClick(DialogInterface dialog, int which)
         {
            selectedFileName = fileNames[which];
            File selectedFile = new File(currentDir + "/" + selectedFileName);

            if (selectedFile.isDirectory())
            {
               // Position 0 is ".." only below the top level, hence dirDepth > 1. Going up
               // subtracts 2 because loadFileList adds 1 again: at dirDepth 2 inside /DCIM, ".."
               // sets it to 0, lists dirNames[0] (the root) and leaves dirDepth at 1.
               if (which == 0 && dirDepth > 1)
               {
                  dirDepth -= 2;
               }
               else
               {
                  // Entering a directory stores its path in the next slot. Example: from the root
                  // (dirDepth 1), choosing DCIM sets dirNames[1] to "" + "/" + "DCIM", that is
                  // "/DCIM".
                  dirNames[dirDepth] = dirNames[dirDepth - 1] + "/" + selectedFileName;
               }

               // Rebuilt from external storage plus the stored relative path rather than appended
               // to currentDir, so ".." never builds up in the path.
               currentDir = new File(Environment.getExternalStorageDirectory() + "/" + dirNames[dirDepth]);

               loadFileList();
            }
            else
            {
               imagePath = currentDir.getAbsolutePath() + "/" + selectedFileName;

               // The icon is re-resolved only when a type is set, so a waypoint without a type
               // keeps its current icon.
               if (typeIndex >= 0)
               {
                  iconView.setImageDrawable(context.getResources().getDrawable(Waypoint.getImageResource(typeIndex, imagePath)));
               }

               File imageFile = new File(imagePath);
               if (imageFile != null && imageFile.exists())
               {
                  BitmapFactory.Options op = new BitmapFactory.Options();
                  // Decodes at one sixteenth of each side, so a 4000 by 3000 photo becomes about
                  // 250 by 187 pixels, keeping the preview small in memory.
                  op.inSampleSize = 16;
                  Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), op);
                  photoView.setImageBitmap(bitmap);
               }
               // Only a file choice or a cancel ends browsing; choosing a directory keeps it set
               // while the next listing opens.
               browsing = false;
            }
         }
      }).setOnCancelListener(new OnCancelListener()
      {
         public void onCancel(DialogInterface dialog)
         {
            browsing = false;
         }
      });

      builder.show();
   }



   /**
    * Lists currentDir through the image filter, puts ".." first below the top level, adds one to
    * dirDepth on a successful listing, then always opens the picker; a missing or unreadable
    * directory yields an empty list.
    */
   public void loadFileList()
   {
      if (currentDir.exists())
      {
         FilenameFilter filter = new FilenameFilter()
         {
            public boolean accept(File dir, String filename)
            {
               File sel = new File(dir, filename);
               // contains() matches the extension anywhere in the name, in any letter case.
               // Directories always pass so they can be entered.
               String name = filename.toLowerCase(Locale.ROOT);
               return (name.contains(".png") || name.contains(".jpg") || sel.isDirectory());
            }
         };

         // File.list returns null when the directory cannot be read, and that case is handled
         // below as an empty list.
         String[] list1 = currentDir.list(filter);
         if (list1 != null)
         {
            // dirDepth is 0 only for a listing of the storage root, the one level with no parent
            // entry.
            if (dirDepth > 0)
            {
               fileNames = new String[list1.length + 1];
               fileNames[0] = "..";
               // Copies list1 shifted one place to make room for "..".
               for (int i = 1; i <= list1.length; i++)
                  fileNames[i] = list1[i - 1];
            }
            else
            {
               fileNames = list1;
            }

            dirDepth++;
         }
         else
         {
            fileNames = new String[0];
         }
      }
      else
      {
         fileNames = new String[0];
      }

      showFilePicker();
   }



   /**
    * Builds the form, fills it for the chosen mode, attaches all handlers and starts the
    * position-freshness ticker.
    */
   @Override
protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.waypoint_edit_main);

      nameLabel = (TextView) findViewById(R.id.waypointname);
      latLabel = (TextView) findViewById(R.id.waypointlatlabel);
      latDegSymbol = (TextView) findViewById(R.id.waypointlatdegsymbol);
      latMinSymbol = (TextView) findViewById(R.id.waypointlatminsymbol);
      lonLabel = (TextView) findViewById(R.id.waypointlonlabel);
      lonDegSymbol = (TextView) findViewById(R.id.waypointlondegsymbol);
      lonMinSymbol = (TextView) findViewById(R.id.waypointlonminsymbol);
      typeLabel = (TextView) findViewById(R.id.waypointtype);
      summaryLabel = (TextView) findViewById(R.id.waypointsummary);
      imageLabel = (TextView) findViewById(R.id.waypointimage);
      createLabel = (TextView) findViewById(R.id.waypointcreatelabel);
      nameEdit = (EditText) findViewById(R.id.waypointnameedit);
      latSignEdit = (EditText) findViewById(R.id.waypointlatsignedit);
      latDegEdit = (EditText) findViewById(R.id.waypointlatdegedit);
      latMinEdit = (EditText) findViewById(R.id.waypointlatminedit);
      lonSignEdit = (EditText) findViewById(R.id.waypointlonsignedit);
      lonDegEdit = (EditText) findViewById(R.id.waypointlondegedit);
      lonMinEdit = (EditText) findViewById(R.id.waypointlonminedit);
      summaryEdit = (EditText) findViewById(R.id.waypointsummaryedit);
      onShipButton = (Button) findViewById(R.id.waypointonship);
      createButton = (Button) findViewById(R.id.waypointcreate);
      cancelButton = (Button) findViewById(R.id.waypointcancel);
      typeButton = (Button) findViewById(R.id.waypointtypebutton);
      imageButton = (Button) findViewById(R.id.waypointimagebutton);
      deleteImageButton = (ImageButton) findViewById(R.id.waypointimagedeletebutton);
      iconView = (ImageView) findViewById(R.id.waypointiconedit);
      photoView = (ImageView) findViewById(R.id.waypointimageedit);

      // formatCoordinateParts returns three strings, assigned to the sign, degree and minute
      // fields in that order; true marks latitude and false longitude.
      String[] latFields = GeoPosition.formatCoordinateParts(latitude, true);
      latSignEdit.setText(latFields[0]);
      latDegEdit.setText(latFields[1]);
      latMinEdit.setText(latFields[2]);
      String[] lonFields = GeoPosition.formatCoordinateParts(longitude, false);
      lonSignEdit.setText(lonFields[0]);
      lonDegEdit.setText(lonFields[1]);
      lonMinEdit.setText(lonFields[2]);

      if (isEdit)
      {
         createLabel.setText(context.getResources().getString(R.string.waypointeditlabel));
         nameEdit.setText(waypoint.getName());
         summaryEdit.setText(waypoint.getSummary());
         // Loaded here so the type dialog and the icon below start from the stored code.
         typeIndex = waypoint.getType();
      }
      else
         createLabel.setText(context.getResources().getString(R.string.waypointcreatelabel));

      if (onShipButton != null)
      {
         onShipButton.setBackgroundColor(Settings2.colorDeepGreen);
         onShipButton.setOnClickListener(new View.OnClickListener()
               {
            @Override
            public void onClick(View v)
            {
               // The fields are replaced only while the navigation position is fresh; otherwise
               // the tap does nothing.
               if ((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH))
               {
                  latitude = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LATITUDE);
                  String[] latFields = GeoPosition.formatCoordinateParts(latitude, true);
                  latSignEdit.setText(latFields[0]);
                  latDegEdit.setText(latFields[1]);
                  latMinEdit.setText(latFields[2]);
                  longitude = (Double) NavigationData.navSource.getValue(NavigationData.navSource.KEY_LONGITUDE);
                  String[] lonFields = GeoPosition.formatCoordinateParts(longitude, false);
                  lonSignEdit.setText(lonFields[0]);
                  lonDegEdit.setText(lonFields[1]);
                  lonMinEdit.setText(lonFields[2]);
               }

            }
         });
      }

      if (createButton != null)
      {
         if (isEdit)
            createButton.setText(context.getResources().getString(R.string.waypointupdate));
         else
            createButton.setText(context.getResources().getString(R.string.waypointcreate));
         createButton.setBackgroundColor(Settings2.colorDeepGreen);
         createButton.setOnClickListener(new View.OnClickListener()
               {
            @Override
            public void onClick(View v)
            {
               // The saved position is parsed back from the edit fields, so manual edits and
               // on-ship updates both count.
               Double latValue = GeoPosition.parseCoordinate(latSignEdit.getText().toString(), latDegEdit.getText().toString(), latMinEdit.getText().toString());
               Double lonValue = GeoPosition.parseCoordinate(lonSignEdit.getText().toString(), lonDegEdit.getText().toString(), lonMinEdit.getText().toString());

               // Written as a negated conjunction so that NaN, which fails every comparison, is
               // rejected too. Example: a latitude of 91.2 fails the first test and opens the
               // alert.
               if (!(Math.abs(latValue.doubleValue()) <= 90.0 && Math.abs(lonValue.doubleValue()) <= 180.0))
               {
                  showBadLatitudeDialog();
                  return;
               }
               if (isEdit)
               {
                  // Keeps the existing number so the store updates that entry instead of adding
                  // one; unlike create, an empty name is kept.
                  Waypoint wp = new Waypoint(waypoint.getNumber(), nameEdit.getText().toString().trim(), latValue, lonValue, -1f, summaryEdit.getText()
                        .toString().trim(), imagePath, typeIndex);
                  Settings2.dataStore.updateWaypoint(wp);

               }
               else
               {
                  String wpName = nameEdit.getText().toString().trim();
                  // A blank name falls back to the create label text.
                  if (wpName.length() == 0)
                  {
                     wpName = context.getResources().getString(R.string.waypointcreatelabel);
                  }

                  Waypoint wp = new Waypoint(wpName, latValue, lonValue, -1f, summaryEdit.getText().toString().trim(), imagePath, typeIndex);

                  Settings2.dataStore.addWaypoint(wp);
               }

               // Raised after every successful save; cancel() then closes the dialog.
               Settings2.notified = true;
               cancel();
            }
         });
      }

      if (cancelButton != null)
      {
         cancelButton.setBackgroundColor(Settings2.colorDeepGreen);
         cancelButton.setOnClickListener(new View.OnClickListener()
               {
            @Override
            public void onClick(View v)
            {
               cancel();
            }
         });
      }

      if (typeButton != null)
      {
         typeButton.setBackgroundColor(Settings2.colorDeepGreen);
         typeButton.setOnClickListener(new View.OnClickListener()
               {
            @Override
            public void onClick(View v)
            {
               // Converts the code to a list position; for example, code 3 pre-checks position 2.
               showTypeDialog(typeIndex - 1);
            }
         });
      }

      if (imageButton != null)
      {
         imageButton.setBackgroundColor(Settings2.colorDeepGreen);
         imageButton.setOnClickListener(new View.OnClickListener()
               {
            @Override
            public void onClick(View v)
            {
               try
               {
                  lock.acquire();
               }
               catch (Exception e)
               {
               }
               // The test and set happen under the permit, so a second tap while browsing is
               // ignored; the permit is released before the listing so the picker's work does not
               // hold it.
               if (!browsing)
               {
                  browsing = true;
                  lock.release();
                  currentDir = new File(Environment.getExternalStorageDirectory() + "/");
                  // Each browse restarts at the storage root with a fresh path table whose slot 0
                  // is the root path.
                  dirNames = new String[100];
                  dirNames[0] = "";
                  dirDepth = 0;
                  loadFileList();

               }
               else
               {
                  lock.release();
               }
            }
         });
      }

      if (deleteImageButton != null)
      {
         deleteImageButton.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View v)
            {
               // There is nothing to delete without a non-blank path, so no confirmation appears.
               if (imagePath == null || imagePath.trim().length() == 0)
                  return;

               showDeleteImageDialog();
            }
            });
      }

      if (iconView != null && isEdit)
      {
         // The tint follows the stored type rather than typeIndex; the two are equal here because
         // typeIndex was loaded from it above.
         if (waypoint.getType() == 5 || waypoint.getType() == 6)
            iconView.setColorFilter(Color.RED);
         else
            iconView.setColorFilter(Waypoint.orangeColor);
         iconView.setImageDrawable(context.getResources().getDrawable(Waypoint.getImageResource(typeIndex, waypoint.getImagePath())));
      }

      if (photoView != null && isEdit)
      {
         File imageFile = null;

         if (waypoint.getImagePath() != null)
         {
            imageFile = new File(waypoint.getImagePath());
         }

         // No photo is loaded when the path is null or the file does not exist.
         if (imageFile != null && imageFile.exists())
         {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = 16;
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), op);
            photoView.setImageBitmap(bitmap);
         }

      }

      // Applies the shared big and small text sizes from Settings2 to every label, field and
      // button listed.
      Settings2.applyCompactTextSizes(Settings2.bigAisItemLabelTextSize, Settings2.bigAisItemDataTextSize, Settings2.bigAisItemUnitTextSize, Settings2.smallAisItemLabelTextSize, Settings2.smallAisItemDataTextSize, Settings2.smallAisItemUnitTextSize, createLabel, nameLabel, nameEdit, latDegSymbol,
            latMinSymbol, latLabel, latSignEdit, latDegEdit, latMinEdit, lonDegSymbol, lonMinSymbol, lonLabel, lonSignEdit, lonDegEdit, lonMinEdit, typeLabel, summaryLabel, summaryEdit, imageLabel, onShipButton, typeButton, imageButton, createButton, cancelButton);

      // Background thread that ticks the handler once a second to refresh the on-ship button
      progressThread = new ProgressThread(progressHandler);
      progressThread.setName("WaypointViewDialog Progress Thread");
      // The run state must be set before start, because run leaves its loop at once when mState
      // holds anything else; the field starts at 0, the stop value.
      progressThread.setState(progressThread.runState);
      progressThread.start();

   }



   /**
    * Handler() binds to the looper of the thread constructing the dialog, so handleMessage runs
    * there, not on the ticking thread, and may touch the button.
    */
   private Handler progressHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         // Orange-red means no fresh position and deep green a fresh one; the colour is updated on
         // each one-second tick.
         boolean fix = (Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_POSITION_FRESH);
         if (!fix)
            onShipButton.setBackgroundColor(Settings2.colorOrangeRed);
         else
            onShipButton.setBackgroundColor(Settings2.colorDeepGreen);
      }
   };



   @Override
   public void onStop()
   {
      super.onStop();
      // Ends the ticker loop within about one sleep period, after which the thread finishes on its
      // own.
      progressThread.setState(progressThread.stopState);
   }

   private class ProgressThread extends Thread
   {
      Handler mHandler;
      final int stopState = 0;
      final int runState  = 1;
      /**
       * volatile so that the state written from onStop is seen by the running loop.
       */
      volatile int mState;

      // Constructor
      ProgressThread(Handler h)
      {
         mHandler = h;
      }

      public void setState(int state)
      {
         mState = state;
      }

      public void run()
      {
         // Sends one message per second while running; the what value is 0 and the handler does
         // not read it.
         while (mState == runState)
         {
            // Send a tick to the Handler on the GUI thread
            Message msg = mHandler.obtainMessage();
            msg.what = 0;

            // Send it
            mHandler.sendMessage(msg);

            try
            {
               // An interrupt only cuts this sleep short; the loop continues while mState is
               // runState.
               Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
            }
         }
      }
   }

}
