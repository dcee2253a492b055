/*
 * Holds one entry's name and code, which Gson reads from the "sn" and "sc" keys; toString joins
 * them with a space and ends with a newline.
 */
package com.ralretra.finance.did;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DidEntry
{
    @Expose
    @SerializedName("sn")
    public String name;
    @Expose
    @SerializedName("sc")
    public String code;
    
    public static String snKey ="sn";
    public static String scKey ="sc";
    public static String pidKey ="pid";

    public final String toString()
    {
        return name + " " + code + "\n";
    }
}
