// Stand-in for the channel layer's statistics of one request.
package anetwork.channel.statist;

public class StatisticData {
    public int resultCode;
    public boolean isRequestSuccess;
    public String host;
    public String ip_port;
    public String connectionType;
    public boolean isSSL;
    public long oneWayTime_ANet;
    public long processTime;
    public long firstDataTime;
    public long sendBeforeTime;
    public long recDataTime;
    public long sendSize;
    public long totalSize;
    public long serverRT;
    public long dataSpeed;
    public int retryTime;
}
