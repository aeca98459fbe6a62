package org.cocos2dx.cpp;

import java.util.LinkedHashMap;
import java.util.Map;

/** The comma-separated key:value pairs that native code sends; a pair's first ':' ends its key. */
public class ParamCollection {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void fromString( String s ) {
        for( String pair : s.split(",") ) {
            int colon = pair.indexOf(':');
            if( colon >= 0 ) {
                params.put(pair.substring(0, colon), pair.substring(colon + 1));
            }
        }
    }

    public String value( String key ) {
        return params.get(key);
    }

    public Map<String, String> Map() {
        return params;
    }
}
