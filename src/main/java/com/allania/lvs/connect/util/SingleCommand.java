/*
 * Mutable holder with an attempt limit of 2 and two string-keyed maps, one of values and one of
 * dates.
 */
package com.allania.lvs.connect.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SingleCommand {
    public int maxAttempts = 2;
    public Map<String,String> values =new HashMap<>();
    public Map<String, Date> timestamps =new HashMap<>();
}
