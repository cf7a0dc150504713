/*
 * Holds ten military rank titles as a fixed, ordered string array.
 */
package com.calriLia;

public final class MilitaryRanks {
    public static final String[] rankNames = {
        "军候", "校尉", "都尉", "裨将",
        "鹰扬将军", "中郎将", "征北将军", "后将军",
        "骠骑将军", "大将军"
    };
}
