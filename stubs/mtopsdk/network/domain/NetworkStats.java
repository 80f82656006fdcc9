// Stand-in for the network SDK's per-request statistics.
package mtopsdk.network.domain;

public class NetworkStats {
    public int resultCode;
    public boolean isRequestSuccess;
    public String host;
    public String ip_port;
    public String connectionType;
    public boolean isSSL;
    public long oneWayTime_ANet;
    public long processTime;
    public long firstDataTime;
    public long sendWaitTime;
    public long recDataTime;
    public long sendSize;
    public long recvSize;
    public long serverRT;
    public long dataSpeed;
    public int retryTimes;
}
