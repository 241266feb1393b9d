/*
 * Holds a fixed table that pairs brand names with display names, and looks up the display name for
 * a given brand name. The entry with an empty name comes first, at index 0, ahead of the real
 * brands.
 */
package de.zenvovo.android.tanken.model.search;

public class PetrolStationBrands {
	
	/**
	 * The array is public and not final, so any code can replace it or its entries, and later
	 * lookups see the change. Matching is exact and case-sensitive, so "JET" and "jet" are
	 * separate entries that share the display name "Jet".
	 */
	public static PetrolStationBrand[] sPetrolStationBrands = new PetrolStationBrand[] {
		
		new PetrolStationBrand("" , "Alle"),
        new PetrolStationBrand("ARAL", "Aral"),
        new PetrolStationBrand("AVIA", "Avia"),
        new PetrolStationBrand("Bavaria Petrol", "Bavaria Petrol"),
        new PetrolStationBrand("BFT", "BFT"),
        new PetrolStationBrand("BK", "BK"),
        new PetrolStationBrand("Calpam", "Calpam"),
        new PetrolStationBrand("CLASSIC", "Classic"),
        new PetrolStationBrand("ED", "ED"),
        new PetrolStationBrand("ELAN", "Elan"),
        new PetrolStationBrand("ESSO", "Esso"),
        new PetrolStationBrand("FELTA", "Felta"),
        new PetrolStationBrand("freie Tankstelle", "Freie Tankstelle"),
        new PetrolStationBrand("GO", "GO"),
        new PetrolStationBrand("HEM", "HEM"),
        new PetrolStationBrand("Honsel", "Honsel"),
        new PetrolStationBrand("Hoyer", "Hoyer"),
        new PetrolStationBrand("JET", "Jet"),
        new PetrolStationBrand("Markant", "Markant"),
        new PetrolStationBrand("Marktkauf", "Marktkauf"),
        new PetrolStationBrand("MTB", "MTB"),
        new PetrolStationBrand("Nordoel", "Nordoel"),
        new PetrolStationBrand("OIL!", "OIL!"),
        new PetrolStationBrand("OMV", "OMV"),
        new PetrolStationBrand("Pinoil", "Pinoil"),
        new PetrolStationBrand("PM", "PM"),
        new PetrolStationBrand("Q1", "Q1"),
        new PetrolStationBrand("Raiffeisen", "Raiffeisen"),
        new PetrolStationBrand("RAN", "Ran"),
        new PetrolStationBrand("SCORE", "Score"),
        new PetrolStationBrand("Shell", "Shell"),
        new PetrolStationBrand("Sprint", "Sprint"),
        new PetrolStationBrand("star", "Star"),
        new PetrolStationBrand("Supermarkt-Tankstelle", "Supermarkt-Tankstelle"),
        new PetrolStationBrand("T", "T"),
        new PetrolStationBrand("TAMOIL", "Tamoil"),
        new PetrolStationBrand("TAS", "TAS"),
        new PetrolStationBrand("Tankcenter", "Tankcenter"),
        new PetrolStationBrand("team", "team"),
        new PetrolStationBrand("Total", "Total"),
        new PetrolStationBrand("jet", "Jet"),
        new PetrolStationBrand("Westfalen", "Westfalen")

	};
	
	/**
	 * Scans the table in order and returns the display name of the first entry whose name equals
	 * the argument exactly. An unknown name gives an empty string. A null argument throws
	 * NullPointerException, because equals is called on it.
	 */
	public static String getDisplayNameForPetrolStationBrand(String petrolStationBrand) {
		String displayName = "";
		
		for (PetrolStationBrand psb : sPetrolStationBrands) {
			if (petrolStationBrand.equals(psb.getName())) {
				displayName = psb.getDisplayName();
				// Stopping at the first match means a later entry with the same name is never
				// reached.
				break;
			}
		}
		
		return displayName;
	}
}
