/*
 * Lists the three supported fuel types with their display names and maps a type name to its
 * display name by exact, case-sensitive match, giving an empty string when nothing matches.
 */
package de.zenvovo.android.tanken.model.search;

public class PetrolTypes {
	
	public static PetrolType[] petrolTypes = new PetrolType[] {
		
		new PetrolType("E10", "Super E10"),
		new PetrolType("E5", "Super E5"),
		new PetrolType("Diesel", "Diesel")

	};
	
	public static String getDisplayNameForPetrolType(String petrolType) {
		String displayName = "";
		
		for (PetrolType pt : petrolTypes) {
			if (petrolType.equals(pt.getName())) {
				displayName = pt.getDisplayName();
				break;
			}
		}
		
		return displayName;
	}
}
