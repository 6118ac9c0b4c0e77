package net.syredor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Calendar;

import net.syredor.adapters.Notifications;
import net.syredor.adapters.UnitConverter;
import net.syredor.chart.LockedValueStore;
import net.syredor.chart.NavigationData;
import net.syredor.chart.NavigationLog;
import net.syredor.chart.NmeaDecoder;
import net.syredor.chart.Settings2;

// Reads NMEA input over UDP, multicast or TCP, or replays it from a simulation log file,
// and passes on the data of the internal GPS receiver

public class IpNmeaReader extends Service implements LocationListener, Runnable {
	
    Thread thread;
    volatile Boolean running;
    private LocationManager locationManager = null;
    private GpsStatus.NmeaListener nmeaListener = null;
	
 // *** Logging functions
    private static void logInfo(String msg) {
    }
    
    private static void logError(String msg) {
    }
    
 // ***
    
    private void readInput() {
        
    	MulticastSocket multicastSocket;
        DatagramSocket datagramSocket;
        
        BufferedReader bReader = null;
        FileInputStream fileIStream = null;
        DataInputStream dataIStream = null;
        Socket tcpSocket;

        String str = null;
        byte hexMessage[] = null;

        boolean success = false;
        
    	switch (Settings2.connectionType) {
    		case 0:		//UDP
	        	
    			// Network modes clear simulationMode so internal GPS data is passed on again.
    			Settings2.simulationMode = false;
	            NavigationData.setValue(4, false);			
	            
	            datagramSocket = null;
				try {
					datagramSocket = new DatagramSocket(Settings2.defaultPort);		// Create and bind a Datagram socket
					datagramSocket.setSoTimeout(1000);									// Set 1 sec. timeout
				} catch (SocketException e) {
		            Settings2.readerRestart = true;
				}
				// The loop ends when stop() clears running or when any step sets readerRestart. A
				// failed bind sets it, so the loop is skipped. run() clears it before each call,
				// so a failure ends only this attempt and is retried after 1 s.
				while (isRunning() && (Settings2.readerRestart != null) && !Settings2.readerRestart) {
				    // A fresh 1024 byte buffer per packet. Longer datagrams are cut to 1024 bytes
				    // by the socket, and only getLength bytes are passed on.
				    byte[] socketBuffer = new byte[1024];
			        DatagramPacket packet = new DatagramPacket(socketBuffer, socketBuffer.length);
    				try {
    					datagramSocket.receive(packet);									// As per API, should be connected and on the right port
						NmeaDecoder.decodeFrame(packet.getData(), packet.getLength());
    				} catch (IOException e) {
    					// Timeout exception, needed to be able to interrupt this thread
    					NavigationData.setValue(4, false);
    				}
				}
				try {
					datagramSocket.close();
				} catch (Exception e) {
				}

	    		break;

    		case 1:		//Multicast
    			
    			Settings2.simulationMode = false;
	            NavigationData.setValue(4, false);

	            multicastSocket = null;
				try {
					multicastSocket = new MulticastSocket(Settings2.defaultPort);
					// A bind, address lookup or join failure sets readerRestart, so the receive
					// loop is skipped.
					multicastSocket.joinGroup(InetAddress.getByName(Settings2.multicastAddress));
					multicastSocket.setSoTimeout(1000);			// 1 sec. timeout
				} catch (IOException e) {
	                Settings2.readerRestart = true;
				} 					
				while (isRunning() && (Settings2.readerRestart != null) && !Settings2.readerRestart) {
				    byte[] socketBuffer = new byte[1024];
			        DatagramPacket packet = new DatagramPacket(socketBuffer, socketBuffer.length);
    				try {
    					multicastSocket.receive(packet);								// As per API, should be connected and on the right port
						NmeaDecoder.decodeFrame(packet.getData(), packet.getLength());
    				} catch (IOException e) {
    					// Timeout exception, needed to be able to interrupt this thread
    					NavigationData.setValue(4, false);
    				}
				}
				try {
					multicastSocket.close();
				} catch (Exception e) {
				}
    			break;
    		case 2:		//TCP
    		    
    			Settings2.simulationMode = false;
	            NavigationData.setValue(4, false);
	            
	            tcpSocket = new Socket();
	            InetAddress serverAddr;
				try {
					serverAddr = InetAddress.getByName(Settings2.gatewayAddress);
					// Any failure here, including an unresolvable gateway name, leaves success
					// false, and the loop then ends this attempt at once.
					tcpSocket = new Socket(serverAddr, Settings2.defaultPort);
					tcpSocket.setSoTimeout(1000);
					dataIStream = new DataInputStream(tcpSocket.getInputStream());	
					success = true;
					
				} catch (Exception e1) {
		            success = false;
				}		

    		    int nGet = 0;
    		    // A failed or lost connection stops reading before the loop condition is checked
				while (!success || (isRunning() && (Settings2.readerRestart != null) && !Settings2.readerRestart && (tcpSocket != null) && tcpSocket.isConnected())) {
	    			if (success) {	   			
	    				nGet = 0;
	    				byte[] socketBuffer = new byte[1024];
						try {
  							// read returns -1 at end of stream and 0 only for an empty buffer.
  							// End of stream ends this attempt so run() reconnects. No data: the reader waits 1 s and reads again.
  							nGet = dataIStream.read(socketBuffer);
  							if (nGet > 0) {
								NmeaDecoder.decodeFrame(socketBuffer, nGet);
  							} else if (nGet < 0) {
  		    					NavigationData.setValue(4, false);
  		    					success = false;
  							} else {
  		    					NavigationData.setValue(4, false);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
								}
  							}
						} catch (IOException e) {
							NavigationData.setValue(4, false);
							// Clearing success makes the next pass set readerRestart and leave the
							// loop, so run() reconnects.
							success = false;
						}
    	
	    			} else {
	    	            Settings2.readerRestart = true;
	        			break;
	    			}	    			
				} 

				try {
					tcpSocket.close();
				} catch (IOException e) {
				}
    			break;
	    	case 4:	// Simulation
	    		
				// Simulation sets simulationMode, which the NMEA listener and onLocationChanged both
				// check, so internal GPS data is ignored while a log is replayed.
				Settings2.simulationMode = true;
				NavigationData.setValue(4, false);

				try {
					fileIStream = new FileInputStream(new File(Settings2.simLogDir + Settings2.simulationFilename));
					bReader = new BufferedReader(new InputStreamReader(fileIStream));
					fileIStream.getChannel();
		
				} catch (FileNotFoundException e1) {
					NavigationData.setValue(4, false);
		            Settings2.readerRestart = true;
				}

				while (isRunning() && (Settings2.readerRestart != null) && !Settings2.readerRestart) {
									
					try {
						// readLine returns null at end of file, which rewinds the file, so the log
						// replays in a loop.
						str = bReader.readLine();

					} catch (Exception e) {
						NavigationData.setValue(4, false);
			            Settings2.readerRestart = true;
					}
					
					// restartSimulation serves as a restart request. It is cleared before reopening, so
					// one request causes one rewind.
					if ((str == null) || Settings2.restartSimulation) {
						
						Settings2.restartSimulation = false;
						
						// End of file or restart requested: re-open the file at the beginning
						try {
							if(Settings2.restartSimulation) {
								
								fileIStream.close();
								bReader.close();
								
								fileIStream = new FileInputStream(new File(Settings2.simLogDir + Settings2.simulationFilename));
								bReader = new BufferedReader(new InputStreamReader(fileIStream));

							} else {
								
								fileIStream.close();
								bReader.close();
								
								fileIStream = new FileInputStream(new File(Settings2.simLogDir + Settings2.simulationFilename));
								bReader = new BufferedReader(new InputStreamReader(fileIStream));
							}
							
						} catch (Exception e) {
							NavigationData.setValue(4, false);
				            Settings2.readerRestart = true;
						}								
					} else if (str.length() > 0) {
												
			    		hexMessage = str.getBytes();	// Entire file is in text format !
		    		     				    		
			    		// && binds tighter than ||, so the line is hex when it starts with neither
			    		// '$' nor '!', or whenever the device index is 2. With index 2, even
			    		// "$GPGGA,..." is hex-decoded.
			    		if((hexMessage[0] != '$') && (hexMessage[0]) != '!' || (Settings2.nmea2000DeviceIndex == 2)) {
    		    		   	// Not an Nmea0183 sentence, or device index 2:
    		    		   	// convert hex to binary. One byte per 2 hex characters
			    			byte[] textBytes = hexMessage;
						    // An odd trailing character is dropped: "0A1" has length 3, 3 >> 1 =
						    // 1, giving the single byte 0x0A.
						    int inputSize = (str.length() >> 1);
		    		        hexMessage = new byte[inputSize];

					    	int hexIdx = 0;
					    	int inputIdx = 0;

					    	success =  true;
						    
						    while ((hexIdx< inputSize) && (success)) {
						    	String hexPair = "" + (char) textBytes[inputIdx] + (char) textBytes[inputIdx + 1];
	    		        		try {
	    		        			// byteValue keeps the low 8 bits, so "FF" gives -1 and "7F"
	    		        			// gives 127.
	    		        			hexMessage[hexIdx] = (Integer.valueOf(Integer.parseInt(hexPair, 16))).byteValue();
	    		        			inputIdx += 2;
	    		        			hexIdx++;
	    		        		} catch (Exception e) {
	    		        			// One bad pair drops the whole line, because success now
	    		        			// blocks decodeFrame.
	    		        			success = false;
	    		        			break;
	    		        		}
		    		        }
			    		   	
			    		} else {

					    	// Nmea0183 message sent as text
				    		// Add '\n' at the end
    		    		   	byte[] textMessage = new byte[hexMessage.length+1];
    		    		   	// Restores the line end that readLine removed.
    		    		   	int j;
    		    		   	for (j=0; j<hexMessage.length; j++) {
    		    		   		textMessage[j] = hexMessage[j];
    		    		   	}
    		    		   	textMessage[j] = '\n';
    		    		   	
    		    		   	hexMessage = textMessage;				    			

					    	success =  true;
							    	
			    		}

						if (success && (hexMessage != null)) {
	    					NmeaDecoder.decodeFrame(hexMessage, hexMessage.length);
						}
					}
					// Send one line every 100 ms
					try {
						// Paces the replay at about 10 lines per second.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				try {
					fileIStream.close();
					bReader.close();
				} catch (Exception e) {
				}
	    		
	    		break;
	    	default:	// No IP connection
	    		Settings2.simulationMode = false;
	            NavigationData.setValue(4, false);
	    		try {
					// Together with the 1 s sleep in run(), the connection type is checked again
					// about every 2 s.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
    			break;
    	}
    }
        
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	    super.onStartCommand(intent, 0, 0);
	    // Return START_STICKY - indicates that Android should restart the service if it gets terminated
	    return START_STICKY;
	 }
	
	public void stop() {
    	this.running = false;
    } 
    
    public boolean isRunning() {
    	return this.running;
    }

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();    			
		getApplicationContext();
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// Always register GPS receiver
		try {
		 	// A 1000 ms minimum interval and 0 m minimum distance give a fix every second even
		 	// when stationary. Failures are only logged, and the service runs on without fixes.
		 	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,(LocationListener) this);	// get updates every 1 sec.
		} catch (IllegalArgumentException e) {
			logError("net.syredor.services.IpNmeaReader.onCreate - IllegalArgumentException");
		} catch (RuntimeException e) {
			logError("net.syredor.services.IpNmeaReader.onCreate - RuntimeException");
		} catch (Exception e) {
			logError("net.syredor.services.IpNmeaReader.onCreate - Exception: " + e);
		} 
		
		locationManager.addNmeaListener(nmeaListener = new GpsStatus.NmeaListener() {
			
			@Override
			public void onNmeaReceived(long timestamp, String nmeaStr) {
					
				// Sentences are used only with an external GPS selected, no simulation, and
				// internalGpsNmea set. Otherwise onLocationChanged supplies the fix.
				if (Settings2.internalGps && !Settings2.simulationMode) {
					if (Settings2.internalGpsNmea) {
			    		
						int indexOfHeader = nmeaStr.indexOf("$");

						if (indexOfHeader < 0) {
							return;
						}
						
						// Drops anything before '$'. The length check then keeps substring(3, 6)
						// in range. For "$GPGGA,..." it yields "GGA", whatever the talker id.
						nmeaStr = nmeaStr.substring(indexOfHeader);

						if (nmeaStr.length() < 6) {
							return;
						}
												
						if ((nmeaStr.substring(3, 6).compareTo("GGA") == 0) ||
								(nmeaStr.substring(3, 6).compareTo("GLL") == 0) ||
								(nmeaStr.substring(3, 6).compareTo("RMC") == 0) ||
								(nmeaStr.substring(3, 6).compareTo("VTG") == 0) ||
								(nmeaStr.substring(3, 6).compareTo("ZDA") == 0)) {

							logInfo("net.syredor.services.IpNmeaReader$LocationManager.onNmeaReceived - Nmea received: " + nmeaStr);
							
							NavigationLog.writeLine(nmeaStr);
							
							// Counts accepted sentences. Slot 0 must already hold a Long, or the
							// cast throws.
							LockedValueStore.setValue(0, ((Long)LockedValueStore.getValue(0)).longValue()+1);
							
							long localTime = (Calendar.getInstance()).getTimeInMillis();

							NavigationData.setValue(-14, localTime);
							NavigationData.setValue(-21, true);
							
							NmeaDecoder.decodeNmea(nmeaStr);
						}
					}
				}
			}
		});
		
		// The service goes to the foreground before the reader thread starts.
		startForeground(1000, Notifications.buildForegroundNotification(this));

        this.thread = new Thread(this);
        this.thread.setName("IP NMEA Reader");
        // running is set before start, so the thread's first isRunning check sees true.
        this.running = true;
        this.thread.start();
    }
    
	@Override
    public boolean onUnbind(Intent intent) {
    	return true;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// stop only clears the flag. The thread ends after its current readInput returns and the
    	// following sleep.
    	this.stop();   
    	locationManager.removeUpdates(this);
    	locationManager.removeNmeaListener(nmeaListener);
    }
    
	@Override
	public void run() {
    	while (this.isRunning()) {
    		// Reset before each attempt, so a failed or lost connection is retried.
    		Settings2.readerRestart = false;
    		readInput();
    		try {
    			Thread.sleep(1000);
    		} catch (InterruptedException e) {
    		}
    	}
    	// The navigation log is closed only when the reader thread exits.
    	if (Settings2.navigationLogConnection) {
    		NavigationLog.closeLogFile(); 
    	}
    }
    
	@Override
	public void onLocationChanged(Location location) {
		Calendar localTime;
		try {
			localTime = Calendar.getInstance();
			
			// This path and the NMEA listener are exclusive through internalGpsNmea.
			if (Settings2.internalGps && !Settings2.simulationMode && !Settings2.internalGpsNmea) {
						
				// Write GPS data directly from the location fix

				NavigationData.navSource.setValue(NavigationData.navSource.KEY_LATITUDE, location.getLatitude());
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_LONGITUDE, location.getLongitude());
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_TIME, location.getTime());
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING, (Object) location.getBearing());
				// Location reports speed in metres per second; it is converted before storing.
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_SPEED, (Object) UnitConverter.toPerHour(location.getSpeed()).floatValue());
				
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_UPDATED, localTime.getTimeInMillis());
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_UPDATED, localTime.getTimeInMillis());
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_UPDATED, localTime.getTimeInMillis());
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_FRESH, true);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_FRESH, true);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_DATE, true);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_FRESH, true);
				
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, false);
				
				NavigationData.navSource.addSample(location.getBearing(), UnitConverter.toPerHour(location.getSpeed()).floatValue());
										
				logInfo("net.syredor.services.IpNmeaReader.onLocationChanged" +
						" - Lat: " + location.getLatitude() +
						" - Lon: " + location.getLongitude() + 
						" - Bearing: " + location.getBearing() +
						" - Speed: " + location.getSpeed() +
						" - Time: " + location.getTime() + 
						" . Local time: " + localTime.getTimeInMillis());
			}
			// Updated for every fix, even when the fix data itself is not written.
			NavigationData.setValue(-14, localTime.getTimeInMillis());
			NavigationData.setValue(-21, true);
		} catch (Exception e) {
			logError("net.syredor.services.IpNmeaReader.onLocationChanged - Exception ");
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		NavigationData.setValue(5, false);
		logInfo("net.syredor.services.IpNmeaReader.OnProviderDisabled");				
		Settings2.gpsProviderEnabled = false;
	}

	@Override
	public void onProviderEnabled(String provider) {
		NavigationData.setValue(5, true);
		logInfo("net.syredor.services.IpNmeaReader.OnProviderEnabled");				
		Settings2.gpsProviderEnabled = true;

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		logInfo("net.syredor.services.IpNmeaReader.OnStatusChanged");				
	}
}
