/*
 * Maps a brand name to a logo drawable by testing a chain of string matches in order and taking
 * the first one that fits. The name is lowercased first, and a null or empty brand becomes the
 * empty string, which maps to the default logo. Most tests need the whole name to be equal, but a
 * few need only a substring, so a longer name can still match them. Any name no test accepts falls
 * through to the default logo. The result is a fresh drawable fetched from resources.
 */
package de.zenvovo.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.zenvovo.android.tanken.R;

/**
 * This class chooses the right logo for a specified brand of a petrol station company.
 */
public class LogoChooser {

    /**
	 * Get a Drawable from brand logos directory.
	 * 
	 * @param brand
	 * @return drawable
	 */
	public static Drawable chooseLogo(final Context context, final String brand) {
		// Lowercasing makes the matches case-insensitive against the lowercase literals. A null or
		// empty brand takes the empty-string branch further down.
		final String brandName = !(brand == null || brand.isEmpty()) ? brand.toLowerCase() : "";
		Drawable logo;

		if (brandName.equals("aral")) {
			logo = context.getResources().getDrawable(R.drawable.brand_aral);
		}
		else if (brandName.equals("shell")) {
			logo = context.getResources().getDrawable(R.drawable.brand_shell);
		}
		else if (brandName.equals("esso")) {
			logo = context.getResources().getDrawable(R.drawable.brand_esso);
		}
		else if (brandName.equals("total")) {
			logo = context.getResources().getDrawable(R.drawable.brand_total);
		}
		else if (brandName.contains("avia")) {
			logo = context.getResources().getDrawable(R.drawable.brand_avia);
		}
		else if (brandName.equals("jet")) {
			logo = context.getResources().getDrawable(R.drawable.brand_jet);
		}
		else if (brandName.equals("star")) {
			logo = context.getResources().getDrawable(R.drawable.brand_star);
		}
		else if (brandName.equals("agip")) {
			logo = context.getResources().getDrawable(R.drawable.brand_eni);
		}
		else if (brandName.contains("raiffeisen")) {
			logo = context.getResources().getDrawable(R.drawable.brand_raiffeisen);
		}
		else if (brandName.equals("hem")) {
			logo = context.getResources().getDrawable(R.drawable.brand_hem2);
		}
		else if (brandName.equals("omv")) {
			logo = context.getResources().getDrawable(R.drawable.brand_omv);
		}
		else if (brandName.equals("")) {
			logo = context.getResources().getDrawable(R.drawable.brand_default);
		}
		else if (brandName.contains("bft")) {
			logo = context.getResources().getDrawable(R.drawable.brand_bft);
		}
		else if (brandName.equals("oil!")) {
			logo = context.getResources().getDrawable(R.drawable.brand_oil);
		}
		else if (brandName.equals("Supermarkt-Tankstelle")) {
			logo = context.getResources().getDrawable(R.drawable.brand_default);
		}
		else if (brandName.contains("frei")) {
			logo = context.getResources().getDrawable(R.drawable.brand_freie);
		}
		else if (brandName.contains("westfalen")) {
			logo = context.getResources().getDrawable(R.drawable.brand_westfalen);
		}
		else if (brandName.equals("sb")) {
			logo = context.getResources().getDrawable(R.drawable.brand_sb);
		}
		else if (brandName.equals("ed")) {
			logo = context.getResources().getDrawable(R.drawable.brand_ed);
		}
		else if (brandName.contains("classic")) {
			logo = context.getResources().getDrawable(R.drawable.brand_classic);
		}
		else if (brandName.equals("hoyer")) {
			logo = context.getResources().getDrawable(R.drawable.brand_hoyer);
		}
		else if (brandName.equals("sprint")) {
			logo = context.getResources().getDrawable(R.drawable.brand_sprint);
		}
		else if (brandName.equals("q1")) {
			logo = context.getResources().getDrawable(R.drawable.brand_q1);
		}
		else if (brandName.equals("elan")) {
			logo = context.getResources().getDrawable(R.drawable.brand_elan);
		}
		else if (brandName.equals("Tankstelle")) {
			logo = context.getResources().getDrawable(R.drawable.brand_default);
		}
		else if (brandName.equals("team")) {
			logo = context.getResources().getDrawable(R.drawable.brand_team);
		}
		else if (brandName.equals("t")) {
			logo = context.getResources().getDrawable(R.drawable.brand_default);
		}
		else if (brandName.equals("tankcenter")) {
			logo = context.getResources().getDrawable(R.drawable.brand_default);
		}
		else if (brandName.equals("gulf")) {
			logo = context.getResources().getDrawable(R.drawable.brand_default);
		}
		else if (brandName.equals("go")) {
			logo = context.getResources().getDrawable(R.drawable.brand_go);
		}
		else if (brandName.equals("markant")) {
			logo = context.getResources().getDrawable(R.drawable.brand_default);
		}
		else if (brandName.equals("baywa")) {
			logo = context.getResources().getDrawable(R.drawable.brand_baywa);
		}
		else if (brandName.equals("ran")) {
			logo = context.getResources().getDrawable(R.drawable.brand_default);
		}
		else if (brandName.equals("bk")) {
			logo = context.getResources().getDrawable(R.drawable.brand_bk);
		}
		else if (brandName.equals("bavaria")) {
			logo = context.getResources().getDrawable(R.drawable.brand_bavaria);
		}
		else if (brandName.equals("tas")) {
			logo = context.getResources().getDrawable(R.drawable.brand_tas);
		}
		else {
			logo = context.getResources().getDrawable(R.drawable.brand_default);
		}
		return logo;
	}
	
}
