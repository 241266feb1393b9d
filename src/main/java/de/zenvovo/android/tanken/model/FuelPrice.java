/*
 * Holds one fuel price and renders it as a comma-decimal string with two decimals, keeping a
 * possible third decimal apart. getFormattedPrice builds both strings on its first call and caches
 * them. getFormattedDigit triggers that build when needed and returns only the separate digit.
 */
package de.zenvovo.android.tanken.model;

import java.text.DecimalFormat;

import org.joda.time.DateTime;

public class FuelPrice {

    private DateTime date;
    private double price;

    /**
     * Both stay null until getFormattedPrice runs; a non-null formattedPrice short-circuits later
     * calls.
     */
    private String formattedPrice;
    private String formattedThirdDigit;


    public DateTime getDate() {
        return this.date;
    }


    public double getPrice() {
        return this.price;
    }


    public String getFormattedPrice() {

        if (this.formattedPrice != null) {
            return this.formattedPrice;
        }
        try {

            // Works on the text of the double: 1.459 becomes "1.459", giving "1," then "4" and "5"
            // for "1,45", with "9" as the third digit; 1.5 gives "1,50" and an empty third digit.
            String fullPrice = String.valueOf(this.price);
            int decimalPos = fullPrice.indexOf(".");
            this.formattedPrice = fullPrice.substring(0, decimalPos) + ",";

            String digits = fullPrice.substring(decimalPos + 1, fullPrice.length());

            if (digits != null && digits.length() > 0) {
                this.formattedPrice += digits.substring(0, 1);
            } else {
                this.formattedPrice += "0";
            }

            if (digits != null && digits.length() > 1) {
                this.formattedPrice += digits.substring(1, 2);
            } else {
                this.formattedPrice += "0";
            }

            if (digits != null && digits.length() > 2) {
                this.formattedThirdDigit = digits.substring(2, 3);
            } else {
                this.formattedThirdDigit = "";
            }

        } catch (Exception e) {
            // If the text has no dot, substring throws and this pattern with at most two decimals
            // is used instead.
            this.formattedPrice = new DecimalFormat("#.##").format(this.price);
        }

        return this.formattedPrice;
    }


    public String getFormattedDigit() {

        if (this.formattedThirdDigit == null) {
            getFormattedPrice(); // sets formattedThirdDigit
        }

        return this.formattedThirdDigit;
    }

}
