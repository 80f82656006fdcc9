// Stand-in for the network SDK's request: a url, b method, c headers, d body, e sequence number,
// f connect timeout (ms), g read timeout (ms), h retry times, i default business id, j business id,
// k app key, l parent trace id, m auth code, n environment (0 online, 1 pre, 2 test), q trace id.
package mtopsdk.network.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public String a;
    public String b = "GET";
    public Map<String, String> c = new LinkedHashMap<String, String>();
    public RequestBody d;
    public String e;
    public int f = 15000;
    public int g = 15000;
    public int h;
    public String i;
    public String j;
    public String k;
    public String l;
    public String m;
    public int n;
    public String q;
}
