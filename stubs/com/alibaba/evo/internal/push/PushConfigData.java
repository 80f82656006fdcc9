// Stand-in for the A/B SDK's pushed data-file notice: version, file URL and its MD5.
package com.alibaba.evo.internal.push;

public class PushConfigData {
    public long expVersion;
    public String expFile;
    public String expFileMd5;
}
