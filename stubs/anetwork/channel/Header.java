// Stand-in for the channel layer's request header (name and value).
package anetwork.channel;

public interface Header {

    String getName();

    String getValue();
}
