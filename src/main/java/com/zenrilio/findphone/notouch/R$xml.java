/*
 * Maps six XML resource names to IDs; Resources.getXml takes one and returns an XmlResourceParser
 * over that resource.
 */
package com.zenrilio.findphone.notouch;

public final class R$xml {
    public static int authenticator = 2132082691;
    public static int backup_rules = 2132082692;
    public static int data_extraction_rules = 2132082694;
    public static int file_paths = 2132082697;
    public static int remote_config_defaults = 2132082707;
    public static int syncadapter = 2132082708;

    private R$xml() {
    }
}
