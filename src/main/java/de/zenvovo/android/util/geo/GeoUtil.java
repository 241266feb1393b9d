/*
 * Static helpers for location work: picking the newest last-known fix across enabled providers,
 * formatting the straight-line distance between two fixes in kilometres, and turning the bearing
 * between two fixes into one of eight compass sectors. Each bearing method first maps bearingTo's
 * signed result onto 0 to 360 and then tests the same eight 45-degree sectors centred on north,
 * northeast and so on. They differ only in what a sector yields: a localized name or a rank. The
 * methods keep no state and do not call each other.
 */
package de.zenvovo.android.util.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import de.zenvovo.android.tanken.R;

import java.text.DecimalFormat;
import java.util.List;

public class GeoUtil {
	/**
	 * Asks each enabled provider for its cached fix and keeps the one with the largest getTime
	 * value. A null context, a missing location service or no provider with a fix all give null.
	 * Because bestTime starts at 0, a fix whose time is 0 is never picked.
	 */
	public static Location getBestLastKnownLocation(Context ctxt) {
	    LocationManager lm=null;
	    
	    if (ctxt!=null) {
	    	lm= (LocationManager)ctxt.getSystemService(Context.LOCATION_SERVICE);
	    }
	    
	    if (lm!=null) {
	    
	    	// Passing true limits the list to enabled providers, so a disabled provider's cached
	    	// fix is not considered.
	    	List<String> providers=lm.getProviders(true);
	    	Location bestLocation=null;
	    	
	    	long bestTime=0;
	    	
			for (int i=0; i<providers.size(); i++) {
				Location currentLoc=lm.getLastKnownLocation(providers.get(i));
				
				if (currentLoc!=null) {
					long currtime=0;
					try { currtime=currentLoc.getTime(); } catch (Exception e) { }
					// The test is strictly greater, so when two providers report the same time the
					// one listed first wins.
					if (currtime>bestTime) {
						bestTime=currentLoc.getTime();
						bestLocation=currentLoc;
					}
				}
			}
			
	    	return(bestLocation);
	    } else {
	    	return(null);
	    }
	}
	
	/**
	 * Both arguments must be non-null. distanceTo gives metres, so 2500 m becomes 2.5; a whole
	 * value prints without a decimal, so 3000 m gives "3 km".
	 */
	static public String getFormattedDistanceInKm(Location loc1, Location loc2) {
		float dist=loc1.distanceTo(loc2)/1000.0F;
		String formattedDist="";
		
		if (dist==((int)dist)) {
			formattedDist=String.format("%d",(int)dist)+" km";
		} else {
			// Keeps at most one decimal in the default locale: 1234 m gives "1.2 km", and 2960 m
			// rounds to "3 km". Under a German locale the separator is a comma.
			DecimalFormat df = new DecimalFormat("#.#");
			formattedDist=df.format(dist)+" km";
		}
		
		return(formattedDist);
	}
	
	/**
	 * Returns a localized compass name for the direction from origin to destination, or the empty
	 * string when either location is null.
	 */
	static public String getDirection(Location origin, Location destination, Context ctxt) {
		String direction="";
		
		if ((origin!=null) && (destination!=null)) {
			float bearingOrigin2Destination=origin.bearingTo(destination);
			// bearingTo reports degrees east of true north between -180 and 180. Adding 360 to
			// negative values gives 0 to 360, so -45 becomes 315, which falls in the northwest
			// sector.
			if (bearingOrigin2Destination<0) {
				bearingOrigin2Destination+=360;
			}
			
			// North is the only sector that wraps past 360, hence the OR; every other sector is an
			// AND of its two bounds.
			if ((bearingOrigin2Destination>337.5) || (bearingOrigin2Destination<22.5)) {
				direction=ctxt.getString(R.string.north);
			} else if ((bearingOrigin2Destination>22.5) && (bearingOrigin2Destination< 67.5)) {
				direction=ctxt.getString(R.string.northeast);
			} else if ((bearingOrigin2Destination> 67.5) && (bearingOrigin2Destination<112.5)) {
				direction=ctxt.getString(R.string.east);
			} else if ((bearingOrigin2Destination>112.5) && (bearingOrigin2Destination<157.5)) {
				direction=ctxt.getString(R.string.southeast);
			} else if ((bearingOrigin2Destination>157.5) && (bearingOrigin2Destination<202.5)) {
				direction=ctxt.getString(R.string.south);
			} else if ((bearingOrigin2Destination>202.5) && (bearingOrigin2Destination<247.5)) {
				direction=ctxt.getString(R.string.southwest);
			} else if ((bearingOrigin2Destination>247.5) && (bearingOrigin2Destination<292.5)) {
				direction=ctxt.getString(R.string.west);
			} else if ((bearingOrigin2Destination>292.5) && (bearingOrigin2Destination<337.5)) {
				direction=ctxt.getString(R.string.northwest);
			}
		}
		
		return(direction);
	}

	/**
	 * Ranks the eight sectors by angular distance from north, 0 for north up to 7 for south. Of
	 * two sectors equally far away, the one clockwise of the reference ranks first, so northeast
	 * is 1 and northwest is 2. Unlike getDirection it does not check for null locations.
	 */
	public static int getDirectionWeightedByNorth(Location origin, Location destination) {
		int direction=0; // 0 = closest to north, 7 = farthest from north
		
		float bearingOrigin2Destination=origin.bearingTo(destination);
		if (bearingOrigin2Destination<0) {
			bearingOrigin2Destination+=360;
		}
		
		if ((bearingOrigin2Destination>337.5) || (bearingOrigin2Destination<22.5)) {
			direction=0; // north
		} else if ((bearingOrigin2Destination>22.5) && (bearingOrigin2Destination< 67.5)) {
			direction=1; // northeast
		} else if ((bearingOrigin2Destination> 67.5) && (bearingOrigin2Destination<112.5)) {
			direction=3; // east
		} else if ((bearingOrigin2Destination>112.5) && (bearingOrigin2Destination<157.5)) {
			direction=5; // southeast
		} else if ((bearingOrigin2Destination>157.5) && (bearingOrigin2Destination<202.5)) {
			direction=7; // south
		} else if ((bearingOrigin2Destination>202.5) && (bearingOrigin2Destination<247.5)) {
			direction=6; // southwest
		} else if ((bearingOrigin2Destination>247.5) && (bearingOrigin2Destination<292.5)) {
			direction=4; // west
		} else if ((bearingOrigin2Destination>292.5) && (bearingOrigin2Destination<337.5)) {
			direction=2; // northwest
		}
		
		return(direction);
	}
	
	/**
	 * Same ranking with east as the reference: east 0, southeast 1, northeast 2, south 3, north 4,
	 * southwest 5, northwest 6 and west 7. Again the clockwise neighbour ranks first.
	 */
	public static int getDirectionWeightedByEast(Location origin, Location destination) {
		int direction=0; // 0 = closest to east, 7 = farthest from east
		
		float bearingOrigin2Destination=origin.bearingTo(destination);
		if (bearingOrigin2Destination<0) {
			bearingOrigin2Destination+=360;
		}
		
		if ((bearingOrigin2Destination>337.5) || (bearingOrigin2Destination<22.5)) {
			direction=4; // north
		} else if ((bearingOrigin2Destination>22.5) && (bearingOrigin2Destination< 67.5)) {
			direction=2; // northeast
		} else if ((bearingOrigin2Destination> 67.5) && (bearingOrigin2Destination<112.5)) {
			direction=0; // east
		} else if ((bearingOrigin2Destination>112.5) && (bearingOrigin2Destination<157.5)) {
			direction=1; // southeast
		} else if ((bearingOrigin2Destination>157.5) && (bearingOrigin2Destination<202.5)) {
			direction=3; // south
		} else if ((bearingOrigin2Destination>202.5) && (bearingOrigin2Destination<247.5)) {
			direction=5; // southwest
		} else if ((bearingOrigin2Destination>247.5) && (bearingOrigin2Destination<292.5)) {
			direction=7; // west
		} else if ((bearingOrigin2Destination>292.5) && (bearingOrigin2Destination<337.5)) {
			direction=6; // northwest
		}
		
		return(direction);
	}
	
	/**
	 * Same ranking with south as the reference: south 0, southwest 1, southeast 2, west 3, east 4,
	 * northwest 5, northeast 6 and north 7.
	 */
	public static int getDirectionWeightedBySouth(Location origin, Location destination) {
		int direction=0; // 0 = closest to south, 7 = farthest from south
		
		float bearingOrigin2Destination=origin.bearingTo(destination);
		if (bearingOrigin2Destination<0) {
			bearingOrigin2Destination+=360;
		}
		
		if ((bearingOrigin2Destination>337.5) || (bearingOrigin2Destination<22.5)) {
			direction=7; // north
		} else if ((bearingOrigin2Destination>22.5) && (bearingOrigin2Destination< 67.5)) {
			direction=6; // northeast
		} else if ((bearingOrigin2Destination> 67.5) && (bearingOrigin2Destination<112.5)) {
			direction=4; // east
		} else if ((bearingOrigin2Destination>112.5) && (bearingOrigin2Destination<157.5)) {
			direction=2; // southeast
		} else if ((bearingOrigin2Destination>157.5) && (bearingOrigin2Destination<202.5)) {
			direction=0; // south
		} else if ((bearingOrigin2Destination>202.5) && (bearingOrigin2Destination<247.5)) {
			direction=1; // southwest
		} else if ((bearingOrigin2Destination>247.5) && (bearingOrigin2Destination<292.5)) {
			direction=3; // west
		} else if ((bearingOrigin2Destination>292.5) && (bearingOrigin2Destination<337.5)) {
			direction=5; // northwest
		}
		
		return(direction);
	}
	
	/**
	 * Same ranking with west as the reference: west 0, northwest 1, southwest 2, north 3, south 4,
	 * northeast 5, southeast 6 and east 7. For example, a bearing of 100 degrees lands in the east
	 * sector and ranks 7 here but 0 in getDirectionWeightedByEast.
	 */
	public static int getDirectionWeightedByWest(Location origin, Location destination) {
		int direction=0; // 0 = closest to west, 7 = farthest from west

		float bearingOrigin2Destination=origin.bearingTo(destination);
		if (bearingOrigin2Destination<0) {
			bearingOrigin2Destination+=360;
		}
		
		if ((bearingOrigin2Destination>337.5) || (bearingOrigin2Destination<22.5)) {
			direction=3; // north
		} else if ((bearingOrigin2Destination>22.5) && (bearingOrigin2Destination< 67.5)) {
			direction=5; // northeast
		} else if ((bearingOrigin2Destination> 67.5) && (bearingOrigin2Destination<112.5)) {
			direction=7; // east
		} else if ((bearingOrigin2Destination>112.5) && (bearingOrigin2Destination<157.5)) {
			direction=6; // southeast
		} else if ((bearingOrigin2Destination>157.5) && (bearingOrigin2Destination<202.5)) {
			direction=4; // south
		} else if ((bearingOrigin2Destination>202.5) && (bearingOrigin2Destination<247.5)) {
			direction=2; // southwest
		} else if ((bearingOrigin2Destination>247.5) && (bearingOrigin2Destination<292.5)) {
			direction=0; // west
		} else if ((bearingOrigin2Destination>292.5) && (bearingOrigin2Destination<337.5)) {
			direction=1; // northwest
		}
		
		return(direction);
	}

}
