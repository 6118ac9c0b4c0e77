/*
 * Static parsers that pull values out of NMEA 0183 text sentences (depth, heading, wind, water
 * speed, position, time, date) and out of encapsulated AIS-style sentences, mostly by finding
 * marker substrings such as "DBT," or ",M," with indexOf and parsing the text between them.
 * Results come back either as a -1000 float sentinel or as GeoPosition, Measurement,
 * WaterSpeedHeading, Packet or AisSentence objects whose flags say which parts parsed. Each method
 * catches its own parse exceptions, so callers test flags or sentinels instead of catching.
 * Checksum checking obeys the shared Settings2.crcErrorCheck switch, and parseLatLonTime takes its
 * date from the GPS time stored in NavigationData.
 */
package net.syredor.adapters;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import net.syredor.chart.GpsData;
import net.syredor.chart.NavigationData;
import net.syredor.chart.Settings2;

public class NmeaParser {
	
	/*
	 * Parses the depth in feet, meters or fathoms and returns it
	 * parse=0 feet, parse=1 meters, parse=2 fathoms
	 */
	public static float parseDepth(String sentence, short parse) {
		// Each unit is the text between two markers, so "$SDDBT,12.5,f,3.8,M,2.1,F*hh" gives feet
		// 12.5 (between "DBT," and ",f,"), meters 3.8 (between ",f," and ",M,") and fathoms 2.1
		// (between ",M," and ",F").
		float depth;
		// -1000 marks a unit that was not parsed; it survives when parsing stops before reaching
		// that unit.
		float feet=-1000;
		float meters=-1000;
		float fathom=-1000;
		String field="";
		try {
			if ((sentence.indexOf("DBT,") > -1) && (sentence.indexOf(",f,") > -1)
				&& (sentence.indexOf("DBT,") < sentence.indexOf(",f,"))) {
				field = sentence.substring(sentence.indexOf("DBT,")+"DBT,".length(), sentence.indexOf(",f,"));
			}
			feet=Float.parseFloat(field);
			
			// A missing field takes the value of the previous one
			if ((sentence.indexOf(",f,") > -1) && (sentence.indexOf(",M,") > -1)
				&& (sentence.indexOf(",f,") < sentence.indexOf(",M,"))) {
				field = sentence.substring(sentence.indexOf(",f,")+",f,".length(), sentence.indexOf(",M,"));
			}
			meters=Float.parseFloat(field);
			if ((sentence.indexOf(",M,") > -1) && (sentence.indexOf(",F") > -1)
				&& (sentence.indexOf(",M,") < sentence.indexOf(",F"))) {
				field = sentence.substring(sentence.indexOf(",M,")+",M,".length(), sentence.indexOf(",F"));
			}
			fathom=Float.parseFloat(field);
		}
		catch(Exception e) {
			// Values parsed before the failing step are kept, and later ones stay -1000.
			System.err.println("For "+sentence+", "+e.toString());
		}
		// Any parse value other than 0, 1 or 2 falls through and returns feet.
		depth=feet;
		if (parse == 0)
			return depth;
		if (parse == 1) {
			depth=meters;
		}
		if (parse == 2) {
			depth=fathom;
		}
		
		return depth;
	}
	
	/**
	 * XORs every character from index 1 up to the first '*' and compares the result with the two
	 * hex digits after '*'; for "$AB*03", 'A' (0x41) XOR 'B' (0x42) is 0x03, and "03" reads as
	 * 0*16+3, so it returns true.
	 */
	public static boolean isChecksumValid(String sentence) {	
		// With checking switched off, every sentence passes, including one with no '*'.
		if (!Settings2.crcErrorCheck) {
			return true;
		}
		
		int sumCrc=0;
		int i=2;
		char c;
		
		// The loop below stops only at '*', so this check keeps it from running past the end of
		// the string.
		if (sentence.indexOf("*") == -1)
			return false;
		
		// Index 0, the sentence start character, is left out of the sum; the sum starts from index
		// 1 and the loop XORs in the rest from index 2.
		sumCrc=sentence.charAt(1);
		c=sentence.charAt(i);
        while (c != '*') {
           sumCrc=sumCrc ^ c;// Xor
           i++;
		   c=sentence.charAt(i);
        }
        try {
        	// High and low digits are parsed one at a time in base 16, so either case of hex
        	// letter is accepted; a non-hex digit or fewer than two characters after '*' throws
        	// and returns false.
        	if ((Integer.parseInt(sentence.substring(sentence.indexOf("*")+1,sentence.indexOf("*")+2),16)*16) +
						Integer.parseInt(sentence.substring(sentence.indexOf("*")+2,sentence.indexOf("*")+3),16)
						== sumCrc)
				return true;
        }
        catch(Exception e ) {
        	return false;
        }
		return false;
		
	}
	
	/**
	 * Reads the course from the first field after "VTG,", but only when ",T" appears after it; for
	 * "$GPVTG,054.7,T,034.4,M,005.5,N,010.2,K*hh" heading is 54.7 and speed is the text between
	 * ",M," and ",N,", 5.5. The parse argument is not read.
	 */
	public static GeoPosition parseCourseOverGround(String sentence, short parse) {
		GeoPosition geo = new GeoPosition(false,false,false,false);
        try {
	        	if (sentence.indexOf("VTG,") > -1){

        			String fields=sentence.substring(sentence.indexOf("VTG,")+"VTG,".length());
        			if (fields.indexOf(",T") > -1){
        				String course=fields.substring(0,fields.indexOf(","));
        				
        				geo.heading=Float.parseFloat(course);
        				
        				// When the ",M," and ",N," markers are missing or out of order, speed
        				// falls back to the course text, so speed then equals heading.
        				String speed=course;
        				if((sentence.indexOf(",M,") > -1) && (sentence.indexOf(",N,") > -1) && (sentence.indexOf(",N,") > sentence.indexOf(",M,")))
        					speed=sentence.substring(sentence.indexOf(",M,")+",M,".length(),sentence.indexOf(",N,"));
        				geo.speed=Float.parseFloat(speed);
        				geo.hasCourseSpeed=true; // Speed      	       	
                    	geo.valid=true; // Valid sentence
        			}
        	}
        	
        }
        catch(Exception e) {
        	
        	// A failure after the heading is stored returns that heading with hasCourseSpeed and
        	// valid still unset.
        	return geo;
        }
		return geo;
	}
	
	/**
	 * Reads true heading, magnetic heading, speed in knots and speed in km/h, each only when its
	 * bounding markers are present; for "$VWVHW,245.1,T,246.3,M,5.2,N,9.6,K*hh" all four parse.
	 */
	public static WaterSpeedHeading parseWaterSpeedHeading(String sentence) {
		WaterSpeedHeading track = new WaterSpeedHeading(false,false,false,false,false);
        
        
        try {
        	        	
        	if (sentence.indexOf(",T,") > -1){ 
        		// The gap test requires the true heading text to be at least two characters long,
        		// while the later tests below require at least one character.
        		if ((sentence.indexOf(",T")-(sentence.indexOf("VHW,")+4))>1 ){              		
                	track.trueHeading=Float.parseFloat(sentence.substring( sentence.indexOf("VHW,")+4,sentence.indexOf(",T")));
                	track.hasTrueHeading=true; // Water heading
                }
        	}	                
        
	        if ((sentence.indexOf(",T,") > -1) && (sentence.indexOf(",M,") > -1) &&
	        	((sentence.indexOf(",M,")-(sentence.indexOf(",T,")+2)) > 1)){ 
				track.magneticHeading=Float.parseFloat(sentence.substring( sentence.indexOf(",T,")+",T,".length(),sentence.indexOf(",M,")));
				track.hasMagneticHeading=true; // Magnetic heading
			}
			if ((sentence.indexOf(",M,") > -1) && (sentence.indexOf(",N,") > -1) &&
	        	((sentence.indexOf(",N,")-(sentence.indexOf(",M,")+2)) > 1 ) && (sentence.indexOf(",N,") > sentence.indexOf(",M,"))){               
                	track.speedKnots=Float.parseFloat(sentence.substring( sentence.indexOf(",M,")+",M,".length(),sentence.indexOf(",N,")));
                	track.hasSpeedKnots=true; // Speed over water
			}
			if ((sentence.indexOf(",N,") > -1) && (sentence.indexOf(",K*") > -1) &&
	        	((sentence.indexOf(",K*")-(sentence.indexOf(",N,")+2)) > 1 )) {                 
                	track.speedKmh=Float.parseFloat(sentence.substring( sentence.indexOf(",N,")+",N,".length(),sentence.indexOf(",K*")));
                	track.hasSpeedKmh=true; // Speed over water in km/h
			}
        	// Set whenever no exception occurred, even if none of the four fields was found.
        	track.valid=true; // Valid sentence
        	
        }
		catch(Exception e ) {
			return track;
		}
        return track;
	}
	
	/**
	 * Angle and speed come from the first field after "MWV," and the field after the R or T
	 * reference; "$WIMWV,045.7,R,10.5,N,A*hh" gives y = -45 (truncated, then negated for R) and s
	 * = 10.5, while a T reference keeps the angle positive.
	 */
	public static Measurement parseWindMwv(String sentence) {
		Measurement result = new Measurement(false,false,false);
        
		// -500 and -1 remain as angle and speed when their markers are absent, yet the result
		// below is still built and flagged.
		int y=-500;
		double s=-1;
        
        try {
        	        	
        	if (sentence.indexOf("MWV,") > -1 && (sentence.indexOf(",R,") > -1)){
        		y=-Double.valueOf(Double.parseDouble(sentence.substring(sentence.indexOf("MWV,")+"MWV,".length(),sentence.indexOf(",R,")))).intValue();        		
        	}
        	else if (sentence.indexOf("MWV,") > -1 && (sentence.indexOf(",T,") > -1)){
    			y=Double.valueOf(Double.parseDouble(sentence.substring(sentence.indexOf("MWV,")+"MWV,".length(),sentence.indexOf(",T,")))).intValue();        		
    		}

        	// Speed is read only in the N unit, because ",N," bounds the field; other units leave
        	// s at -1.
        	if (sentence.indexOf(",R,") > -1 && (sentence.indexOf(",N,") > -1)){
        		s=Double.parseDouble(sentence.substring(sentence.indexOf(",R,")+",R,".length(),sentence.indexOf(",N,")));        		
        	}
        	else if (sentence.indexOf(",T,") > -1 && (sentence.indexOf(",N,") > -1)){
    			s=Double.parseDouble(sentence.substring(sentence.indexOf(",T,")+",T,".length(),sentence.indexOf(",N,")));        		
    		}
        	     
			result=new Measurement(y,s);
			result.flag=true;
		}
		catch(Exception e ) {
			return result;
		}
        return result;
	}
	
	/*
	 * Parses the time, the position and the fix quality of a sentence
	 * laid out as time,lat,N/S,lon,E/W,fix
	 */
	public static GeoPosition parseGll(String nmeaString) {
       // Reads fields in the order given above: the time is the first field after the first comma,
       // followed by latitude, N/S, longitude, E/W and the fix quality digit.
       GeoPosition geo = new GeoPosition(false,false,false,false);
       Integer mins;
	   Integer hrs;
	   Integer secs;
	   int ttt;
	   int tmp;
	   Calendar cal;
	   int k = 0;
       k=nmeaString.indexOf(",");
       // Without any comma, the all-false position is returned.
       if (k > -1) { 
    	   int timeStart=k+1;
    	   int timeEnd=nmeaString.indexOf(",",timeStart);
    	   try { // hhmmss
    		  // The calendar starts at the current instant in GMT and only hour, minute and second
    		  // are overwritten, so the date and the millisecond part come from the current clock.
    		  cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    		  // hhmmss is read as a float and truncated, so 123519.00 becomes 123519, then secs
    		  // 19, mins 35 and hrs 12.
    		  ttt=Float.valueOf(Float.parseFloat(nmeaString.substring(timeStart, timeEnd))).intValue();
    		  tmp=ttt;
    		  secs=tmp%100; tmp=tmp/100;
           	  mins=tmp%100; tmp=tmp/100;
    		  hrs=tmp;
    		  cal.set(Calendar.SECOND, secs);
              cal.set(Calendar.MINUTE, mins);
              cal.set(Calendar.HOUR_OF_DAY,hrs); 
              
                // In millis
 				geo.timestamp=cal.getTimeInMillis();                 				
           	    geo.hasTime=true;
           }
           catch(Exception e) {
           		geo.hasTime=false;
           }
    	   
    	   int latStart=timeEnd+1;
    	   int latEnd=nmeaString.indexOf(",",latStart);
    	   // Starts after the next comma beyond the latitude, which skips the N/S field.
    	   int lonStart=nmeaString.indexOf(",",latEnd+1)+1;
    	   int lonEnd=nmeaString.indexOf(",",lonStart);
	       try {               
      	       geo.latitude=Double.parseDouble(nmeaString.substring(latStart,latEnd));
      	       // Converts ddmm.mmm to decimal degrees: 4807.038 gives 48 degrees, then (48.07038 -
      	       // 48) * 100 = 7.038 minutes, times 5/3 / 100 = 0.1173, so 48.1173.
      	       geo.latitude=((int)geo.latitude/100) + 		//Degrees
                   ((geo.latitude/100.0 -(int)geo.latitude/100) * 100.0 * (5.0 / 3.0))/100.0;   // Minutes
               // Only the single character right after the latitude's comma is tested for the
               // hemisphere.
               if (nmeaString.substring(latEnd+1,latEnd+2).equals("S")) {
                   geo.latitude = geo.latitude * -1.0;
               }
               
               geo.longitude=Double.parseDouble(nmeaString.substring(lonStart,lonEnd));
               geo.longitude=((int)geo.longitude/100) + 		// Degrees
                   ((geo.longitude/100.0 -(int)geo.longitude/100) * 100.0 * (5.0 / 3.0))/100.0;   	// Minutes
               if (nmeaString.substring(lonEnd+1,lonEnd+2).equals("W")) {
                   geo.longitude = geo.longitude * -1.0;
               }               
              
               geo.hasPosition=true; // Position
               
               
           }
           catch(Exception e) {
        	   geo.hasPosition=false;       	   
           }
           try {
               // Starts at the comma that ends the E/W field, so the first character after the
               // next comma is the fix quality digit.
               k=lonEnd+1; // Fix quality follows the E/W field
               // A quality of 0 drops the position; an unreadable digit is ignored and the
               // position is kept.
               if (Integer.parseInt(nmeaString.substring(nmeaString.indexOf(",",k)+1,nmeaString.indexOf(",",k)+2)) == 0) {
            	   geo.hasPosition=false;
               }
       	       

           }
           catch(Exception e) {
           }
           // The sentence counts as valid when either time or position parsed.
           if ((geo.hasCourseSpeed) || (geo.hasPosition) || (geo.hasTime))
               geo.valid=true;  // valid sentence
           
           
       }
       return geo;
    }
	
	/**
	 * Expects lat, N/S, lon, E/W, time after the first comma, e.g.
	 * "$GPGLL,4916.45,N,12311.12,W,225444,A,*hh"; position and time are both required for any flag
	 * to be set.
	 */
	public static GeoPosition parseLatLonTime(String msg) {
			GeoPosition pos = new GeoPosition(false,false,false,false);
	        try {
	        	String tmp = null;
	            int k = 0;
	            k=msg.indexOf(",");
	            if (k > -1) {
	                // The latitude is the text between the first and second commas.
	                tmp = msg.substring(k+1,msg.indexOf(",",k+1));
	
	                double north = Double.parseDouble(tmp);
	                north = ((int)north/100) + 		//Degrees
	                    ((north/100.0 -(int)north/100) * 100.0 * (5.0 / 3.0))/100.0;  // Minutes
					
	                if (msg.substring(msg.indexOf(",",k+1)+1,msg.indexOf(",",k+1)+2).equals("S")) {
	                	north = north * -1.0;
	                }
	                
	                // Longitude starts three characters past the comma after the latitude,
	                // skipping the one-character hemisphere and its comma; in the example this
	                // gives "12311.12".
	                tmp = msg.substring(msg.indexOf(",",k+1)+3,msg.indexOf(",",msg.indexOf(",",k+1)+3));
	               
	                	double east = Double.parseDouble(tmp);
		                east = ((int)east/100) + 		  // Degrees
		                    ((east/100.0 -(int)east/100) * 100.0 * (5.0 / 3.0))/100.0;   // Minutes
	                        
	                
	                if (msg.substring(msg.indexOf(",",msg.indexOf(",",k+1)+3)+1,msg.indexOf(",",msg.indexOf(",",k+1)+3)+2).equals("W")) {
	                	east=east*-1.0;
	                }
	                	
	                // Builds a fresh object from the coordinates; flags below are set only after
	                // the time also parses, so a later failure returns these coordinates without
	                // this method setting its flags.
	                pos=new GeoPosition(north, east);
	                	
	                //Time
	                k=msg.indexOf(",",k+1);
	                k=msg.indexOf(",",k+3);
	                // Takes everything up to '*' and cuts it at the first comma, so "225444,A,"
	                // becomes "225444".
	                tmp = msg.substring(k+3,msg.indexOf("*"));
	               
	                if (tmp.indexOf(",") > -1)
	                	tmp=tmp.substring(0, tmp.indexOf(","));
	                // Fractional seconds are dropped by the int cast.
	                int ttt=(int)Double.parseDouble(tmp);
	                
		  	    	Integer mins;
		            Integer hrs;
		            Integer secs;
		            Calendar cal;
		            
			        secs=ttt%100; ttt=ttt/100;
		           	mins=ttt%100; ttt=ttt/100;
			        hrs=ttt;
				    cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				    // The date is taken from the stored GPS time
	                cal.setTime(new Date((Long)(((GpsData)NavigationData.getValue(7)).getValue(4))));
		            cal.set(Calendar.SECOND, secs);
	                cal.set(Calendar.MINUTE, mins);
	                cal.set(Calendar.HOUR_OF_DAY,hrs); 
		              
	                // In millis
	 				pos.timestamp=cal.getTimeInMillis();    
					pos.hasPosition=true; // Position
					pos.hasTime=true; // Time
					pos.valid=true; // Valid Sentence						
	                	
				}
		 		
	        }
	        catch(Exception e) {
	        
	        	return pos;
	        }
	        	
			return pos;
	}

	/**
	 * Returns the first field after "HDG,", or -1000 when the marker is missing, no comma follows
	 * the field, or the field is not a number.
	 */
	public static float parseHeading(String sentence) {
		float hdg=-1000;
        try {
        	    
        	if(sentence.indexOf("HDG,")>-1){
        		
        		String field=sentence.substring(sentence.indexOf("HDG,")+"HDG,".length());
        		if(field.indexOf(",") > -1){
        			field=field.substring(0,field.indexOf(","));
        			hdg=Float.parseFloat(field);  	
        		}
       		}
        }
		catch(Exception e) {
			System.err.println("For "+sentence+", "+e.toString());
			e.printStackTrace(); 
			return -1000; 		
		}

		return hdg;
	}
	
	/**
	 * Same layout as parseHeading, but for the first field after "HDM,".
	 */
	public static float parseHeadingMagnetic(String sentence) {
		float hdg=-1000;
        try {
        	    
        	if(sentence.indexOf("HDM,")>-1){
        		
        		String field=sentence.substring(sentence.indexOf("HDM,")+"HDM,".length());
        		if(field.indexOf(",") > -1){
        			field=field.substring(0,field.indexOf(","));
        			hdg=Float.parseFloat(field);  	
        		}
       		}
        }
		catch(Exception e) {
			System.err.println("For "+sentence+", "+e.toString());
			e.printStackTrace(); 
			return -1000; 		
		}

		return hdg;
	}
	
	
	/**
	 * Returns the first field after "DPT," only; any further fields of the sentence are ignored.
	 */
	public static float parseDepthDpt(String sentence) {
		float dph=-1000;
        try {
        	    
        	if(sentence.indexOf("DPT,")>-1){
        		
        		String field=sentence.substring(sentence.indexOf("DPT,")+"DPT,".length());
        		if(field.indexOf(",") > -1){
        			field=field.substring(0,field.indexOf(","));
        			dph=Float.parseFloat(field);  	
        		}
       		}
        }
		catch(Exception e) {
			System.err.println("For "+sentence+", "+e.toString());
			e.printStackTrace(); 
			return -1000; 		
		}

		return dph;
	}
	
	/**
	 * An R-marked angle stays positive and an L-marked angle is negated, the opposite of the sign
	 * used for R in parseWindMwv; "$IIVWR,030.0,L,12.0,N,..." gives x = -30 and s = 12.0.
	 */
	public static Measurement parseWindVwr(String sentence) {
		Measurement y = new Measurement(false,false,false);
		
		// 360 and -1 remain when neither R nor L is found, and the result is still built and
		// flagged.
		int x=360; //angle
		double s=-1; //speed
		
        try {
        	        	
        	if (sentence.indexOf("VWR,") > -1 && (sentence.indexOf(",R,") > -1)){
        		x=Double.valueOf(Double.parseDouble(sentence.substring(sentence.indexOf("VWR,")+"VWR,".length(),sentence.indexOf(",R,")))).intValue();
        		// Without ",N," the end index is -1, so substring throws and the unflagged default
        		// is returned.
        		s=Double.parseDouble(sentence.substring(sentence.indexOf(",R,")+",R,".length(),sentence.indexOf(",N,")));
        	}
        	else if (sentence.indexOf("VWR,") > -1 && (sentence.indexOf(",L,") > -1)){
    			x=Double.valueOf(-Double.parseDouble(sentence.substring(sentence.indexOf("VWR,")+"VWR,".length(),sentence.indexOf(",L,")))).intValue();
    			s=Double.parseDouble(sentence.substring(sentence.indexOf(",L,")+",L,".length(),sentence.indexOf(",N,")));
    		}        
            
			y=new Measurement(x,s);
			y.flag=true;
		}
		catch(Exception e ) {
			return y;
		}
        return y;
	}
	
	/**
	 * Same layout and signs as parseWindVwr, keyed on "VWT,".
	 */
	public static Measurement parseWindVwt(String sentence) {
		Measurement y = new Measurement(false,false,false);
        
		int x=360; //angle
		double s=-1; //speed
        
        try {
        	        	
        	if (sentence.indexOf("VWT,") > -1 && (sentence.indexOf(",R,") > -1)){
        		x=Double.valueOf(Double.parseDouble(sentence.substring(sentence.indexOf("VWT,")+"VWT,".length(),sentence.indexOf(",R,")))).intValue();
        		s=Double.parseDouble(sentence.substring(sentence.indexOf(",R,")+",R,".length(),sentence.indexOf(",N,")));
        	}
        	else if (sentence.indexOf("VWT,") > -1 && (sentence.indexOf(",L,") > -1)){
    			x=Double.valueOf(-Double.parseDouble(sentence.substring(sentence.indexOf("VWT,")+"VWT,".length(),sentence.indexOf(",L,")))).intValue();
    			s=Double.parseDouble(sentence.substring(sentence.indexOf(",L,")+",L,".length(),sentence.indexOf(",N,")));
    		}        
            
			y=new Measurement(x,s);
			y.flag=true;
		}
		catch(Exception e ) {
			return y;
		}
        return y;
	}
	
	public static float parseWaterTemperature(String msg) {
		float waterTemperature = -1000;  
		
		try {
			// Requires "C*", i.e. the C unit as the last field before the checksum.
			if(msg.indexOf("C*") == -1) {
				return -1000;
			}
			if((msg.indexOf("MTW,") > -1) && (msg.indexOf(",C") > -1)) {
				// "$YXMTW,17.75,C*hh" yields 17.75, the text between "MTW," and ",C".
				waterTemperature = Float.parseFloat(msg.substring(msg.indexOf("MTW,")+"MTW,".length(),msg.indexOf(",C")));
			}		
		}
		catch(Exception e) {
			System.err.println("For "+msg+", "+e.toString());
		}
		return waterTemperature;
	}

	// Parses the time, position, speed, course and date of an RMC sentence
	public static GeoPosition parseRmc(String nmeaString) {
		GeoPosition pos = new GeoPosition(false,false,false,false);
		int k=0;

    	Integer mins;
        Integer hrs;
        Integer secs;
        Calendar cal;
	       
	    // One calendar carries the time and then the date, starting from the current instant in
	    // GMT.
	    cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	    int ttt,tmp;
	    
	    k=nmeaString.indexOf(",");
	    if (k > -1) { 
	    	try { // hhmmss
	              // Time is read and split into hours, minutes and seconds the same way as in
	              // parseGll.
	              ttt=Float.valueOf(Float.parseFloat(nmeaString.substring(k+1, nmeaString.indexOf(",",k+1)))).intValue();
	              tmp=ttt;
	              secs=tmp%100; tmp=tmp/100;
	              mins=tmp%100; tmp=tmp/100;
	              hrs=tmp;
	              cal.set(Calendar.SECOND, secs);
	              cal.set(Calendar.MINUTE, mins);
	              cal.set(Calendar.HOUR_OF_DAY,hrs); 
	              
	                // In millis
				pos.timestamp=cal.getTimeInMillis();                 				
	            pos.hasTime=true;
	      	}
	      	catch(Exception e ) {
	       		pos.hasTime=false;
	      	}
	    	// Latitude is found right after the first "A," in the sentence, which is the status
	    	// field of an active fix; when "A," is absent k becomes 1.
	    	k=nmeaString.indexOf("A,",0)+2; // Latitude
	    	int latEnd=nmeaString.indexOf(",",k);
	    	// Skips the one-character N/S field and its comma.
	    	int lonStart=latEnd+3;
	    	int lonEnd=nmeaString.indexOf(",",lonStart);
	        try {
	            pos.latitude=Double.parseDouble(nmeaString.substring(k,nmeaString.indexOf(",",k)));
	            pos.latitude=((int)pos.latitude/100) + 		//Degrees
	                    ((pos.latitude/100.0 -(int)pos.latitude/100) * 100.0 * (5.0 / 3.0))/100.0;   // Minutes
	            
	            if (nmeaString.substring(latEnd+1,latEnd+2).equals("S")) {
	            	pos.latitude = pos.latitude * -1.0;
	            }
	            
	            pos.longitude=Double.parseDouble(nmeaString.substring(lonStart,lonEnd));
	                                    
	            pos.longitude=((int)pos.longitude/100) + 		// Degrees
	            		((pos.longitude/100.0 -(int)pos.longitude/100) * 100.0 * (5.0 / 3.0))/100.0;   	// Minutes
	            
	            if (nmeaString.substring(lonEnd+1,lonEnd+2).equals("W")) {
	            	pos.longitude = pos.longitude * -1.0;
	            }
	            pos.hasPosition=true;
	        }
	        catch(Exception e) {
	        	pos.hasPosition=false;
	        }
	       	       
	        // Skips the one-character E/W field and its comma to reach the speed.
	        k=lonEnd+3; // Speed
	        int speedEnd=nmeaString.indexOf(",",k);
	        int courseStart=speedEnd+1;
	        int courseEnd=nmeaString.indexOf(",",courseStart);
	        try {
	            pos.speed=Float.parseFloat(nmeaString.substring(k,speedEnd));
	            pos.heading=Float.parseFloat(nmeaString.substring(courseStart,courseEnd));  
	            pos.hasCourseSpeed=true; 
	        }
	        catch(Exception e) {
	        	pos.hasCourseSpeed=false;
	        }
	        // The date is applied only on top of a parsed time, so a sentence with a bad time
	        // yields no timestamp at all.
	        if (pos.hasTime) {
		        try {
		        	k=courseEnd+1; // Date ddmmyy
		        	int daa=Integer.parseInt(nmeaString.substring(k,nmeaString.indexOf(",",k)));
		        	Integer d;
		            Integer m;
		            Integer y;
		            
				    // ddmmyy is split by remainders; the two-digit year gets 2000 added and the
				    // month is lowered by one for Calendar's zero-based months.
				    y=daa%100; daa=daa/100;
		           	m=daa%100; daa=daa/100;
				    d=daa;
		 			cal.set(Calendar.YEAR, y+2000);
	                cal.set(Calendar.MONTH, m-1);
	                cal.set(Calendar.DAY_OF_MONTH,d);
					pos.timestamp=cal.getTimeInMillis();                 				
		      	}
		      	catch(Exception e) {
		       		// A bad date clears hasTime, although the time-only timestamp already stored
		       		// stays in the field.
		       		pos.hasTime=false;
		      	}

	        }
	        if ((pos.hasCourseSpeed) || (pos.hasPosition) || (pos.hasTime))
	            pos.valid=true;  // valid sentence
	    }
        return pos;
    }
	
	/**
	 * Reads a speed field ending at ",N" into threshold/enabled and a field between ",N," and
	 * ",M*" into limit/active; as in parseWaterSpeedHeading, the first field must be at least two
	 * characters long and the second at least one.
	 */
	public static Measurement parseSpeedParallelWater(String sentence) {
		Measurement speed = new Measurement(false,false,false);
        try {
	        	
        	if (sentence.indexOf(",N,") > -1){
        		if (((sentence.indexOf(",N"))-(sentence.indexOf("VPW,")+4)) >1 ){          		
        			speed.threshold=Float.parseFloat(sentence.substring( sentence.indexOf("VPW,")+4,sentence.indexOf(",N")));
        			speed.enabled=true; // Knots
        		}
        	}		                
            
			if ((sentence.indexOf(",N,") > -1) && (sentence.indexOf(",M*") > -1) &&
	        	((sentence.indexOf(",M*")-(sentence.indexOf(",N,")+2)) > 1 ) ){               
				speed.limit=Float.parseFloat(sentence.substring( sentence.indexOf(",N,")+",N,".length(),sentence.indexOf(",M*")));
                	speed.active=true;// Meters per Second
			}
        	// Set whenever no exception occurred, even when neither field was found.
        	speed.flag=true; // Valid sentence
        	      
        } catch(Exception e) {}
        return speed;
	}		
	
	/**
	 * Takes the first field after the first comma as header, requires two more comma-separated
	 * fields and treats everything from there to '*' as the hex payload; on any failure an empty
	 * Packet is returned.
	 */
	public static Packet parseSentence(String sentence){
	    int k,i;
		Packet packet; 
		String tmp;
			
		k=sentence.indexOf(",");
	    if (k > -1) {
	    	try {
	    		
	    		k=k+1;
	    	    i=sentence.indexOf(",", k);
	    	    String header=sentence.substring(k,i);
        	    
        	    // The second and third fields are skipped but must be present
        	    k=i+1;
        	    i=sentence.indexOf(",",k);
        	    // The result is unused; the call only throws when the comma is missing, which
        	    // sends control to the default Packet.
        	    sentence.substring(k,i);
        	    		
        	    k=i+1;
        	    i=sentence.indexOf(",",k);
        	    sentence.substring(k,i);
        	    k=i+1;
        	    // The payload runs to '*' rather than to the next comma, so it may itself contain
        	    // commas.
        	    i=sentence.indexOf("*",k);
        	    tmp=sentence.substring(k,i);
        	    packet=new Packet(tmp.length());
        	    // frameIndex is half the payload length, i.e. the number of two-character hex
        	    // units.
        	    packet.frameIndex=tmp.length()/2;
        	    packet.hexHeader=header;
        	    packet.hexPayload=tmp; // Accept the packet and parse
        	    packet.ready=true;		    	
 		    }
		    catch(Exception e) {
		    	packet=new Packet();
		    }
	    }
		else {
			packet=new Packet();
	    }
		return packet;
	}
	
	/**
	 * Reads header, a control field and a payload up to '*'; the control field's second character
	 * is a digit that must equal the payload's count of two-character units for frameIndex to be
	 * set.
	 */
	public static Packet parseSentenceChecked(String sentence){
	    int k,i;
		int fragmentCount=0;
		Packet packet=new Packet(); 
		String tmp,tmp2;
			
		k=sentence.indexOf(",");
	    if (k > -1) {
	    	try {
	    		
	    		k=k+1;
	    	    i=sentence.indexOf(",", k);
	    	    String header=sentence.substring(k,i);
        	    
        	    k=i+1;
        	    i=sentence.indexOf(",",k);
        	    tmp=sentence.substring(k,i);
        	    		
        	    k=i+1;
        	    i=sentence.indexOf("*",k);
        	    tmp2=sentence.substring(k,i);
        	    		
        	    // Character.digit returns -1 for a non-digit, which never matches a length; a
        	    // one-character control field throws here and leaves the packet unchanged.
        	    fragmentCount=Character.digit(tmp.charAt(1), 10);
        	    packet.hexHeader=header;
        	    packet.hexPayload=tmp2; // Accept the packet and parse
        	    // ready is set before the completeness check, so it is true even when frameIndex
        	    // is left unset.
        	    packet.ready=true;
	  
	            // Check if the packet is complete
	            if (fragmentCount == (tmp2.length()/2)) {
	      	        packet.frameIndex=fragmentCount;  
	            }
 		    }
		    catch(Exception e) { }              
	    }
	    return packet;
	}

	/**
	 * Expects time, day, month and four-digit year as the first four fields after the first comma;
	 * the year is used as written, and the milliseconds come from the current clock.
	 */
	public static GeoPosition parseZda(String sentence) {
		GeoPosition date = new GeoPosition(false,false,false,false);
        Integer day;
        Integer month;
        Integer y;
        
        int k=0;
             
        try {
        	k=sentence.indexOf(",");
        	if (k > -1) { 
	    	   
	    	    Integer mins;
	            Integer hrs;
	            Integer secs;
	            Calendar cal1;
	            
	    		int ttt;
	    		int tmp;
	            
	            // 201530 becomes hrs 20, mins 15 and secs 30 through the same remainder split as
	            // in parseGll.
	            ttt=Float.valueOf(Float.parseFloat(sentence.substring(k+1,sentence.indexOf(",",k+1)))).intValue();
	            tmp=ttt;
	            secs=tmp%100; tmp=tmp/100;
	            mins=tmp%100; tmp=tmp/100;
	            hrs=tmp;     
	            // Day, month and year
	            k=sentence.indexOf(",",k+1)+1;
	            day = Integer.parseInt(sentence.substring(k,sentence.indexOf(",",k)));
	            k=sentence.indexOf(",",k)+1;
	            month = Integer.parseInt(sentence.substring(k,sentence.indexOf(",",k)));
	            k=sentence.indexOf(",",k)+1;
	            y = Integer.parseInt(sentence.substring(k,sentence.indexOf(",",k)));
	            
	            cal1 = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	            cal1.set(Calendar.YEAR, y);
	            cal1.set(Calendar.MONTH, month-1);
	            cal1.set(Calendar.DAY_OF_MONTH,day);
	            cal1.set(Calendar.SECOND, secs);
	            cal1.set(Calendar.MINUTE, mins);
	            cal1.set(Calendar.HOUR_OF_DAY,hrs);   
	              
	            // In millis
				date.timestamp=cal1.getTimeInMillis();
                date.hasTime=true;  // time
                date.valid=true;  // valid sentence
	        }
            
        }
        catch(Exception e) {
       	
        	// Any parse failure returns the object with no flags set.
        	return date;
        }
        
        return date;
    
	}

	/*
	 * Parses the fragment count, fragment number, message id,
	 * channel (A=0, B=1) and payload of an AIS sentence
	 */
	public static AisSentence parseAisSentence(String s) {
		int k;
		int end=0;
		AisSentence packet = new AisSentence();
        
		try {
			String subStr = "";
			// null is returned when there is no '*', no comma, fewer than five commas after the
			// first one, or a non-numeric count, number or id.
			if (s.indexOf("*") == -1)
				return null;
			k=s.indexOf(",");
			
			if (k > -1) { 
				for(int args=0;args<5;args++) {
					int start=k+1;
			        end=s.indexOf(",",start);
			        if( end==-1 ){
			        	return null;
			        }
			        subStr = s.substring(start,end);
			        			
			    	// Empty fields are skipped, so the matching AisSentence field keeps its
			    	// default.
			    	if (subStr.trim().length() > 0) {										
						switch (args) {
							case 0:
								packet.fragmentCount = Integer.parseInt(subStr);
								break;
							case 1:
								packet.fragmentNumber = Integer.parseInt(subStr);
								break;
							case 2:			
								packet.messageId = Integer.parseInt(subStr);
								break;
							case 3: 													
								if (subStr.contains("A")) {
									packet.channel = 0;
								}
								// Tested after A, so a field containing both letters ends with
								// channel 1.
								if (subStr.contains("B")) {
									packet.channel = 1;
								}	
								break;								
							case 4:
								break;
						} // Switch
			    	}    	
			    	// k is not advanced after the fifth field, so k+1 and end below mark exactly
			    	// that field as the payload; the payload must be followed by a comma.
			    	if (args < 4)
			    		k=end;
			    }			    
				packet.payload= s.substring(k+1, end);
				return packet;
			} // Comma
		} // try
		catch(Exception e) { 
		}
        
		return null;
	}

}
