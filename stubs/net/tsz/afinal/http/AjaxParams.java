// Stand-in for afinal's net.tsz.afinal.http.AjaxParams (request parameters of the afinal HTTP
// client, not served): keeps the name/value pairs put into it.
package net.tsz.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public AjaxParams() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }
}
