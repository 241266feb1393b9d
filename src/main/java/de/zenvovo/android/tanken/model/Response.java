package de.zenvovo.android.tanken.model;

import java.util.ArrayList;

/**
 * This class defines the response structure.
 */
public class Response {

	private ArrayList<PetrolStation> response;

	/**
	 * Returns the list itself, not a copy; null until the field is set.
	 */
	public ArrayList<PetrolStation> getResponse() {
		return this.response;
	}
}
