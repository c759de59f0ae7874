package com.teltaria.aidlservice.internal;

/**
 * Where the cloud server is: a comma-separated list of hosts ("host" or "host:port"), tried in
 * order. The "iplist" entry of the "dev_config" settings replaces it.
 */
public class ServerConfig {
    /**
     * Built once when the class loads, so later changes to IP_LIST_HOSTS do not reach it. For
     * example, {"a", "b:80"} gives "a,b:80".
     */
    public static String ipList = join(ServiceConstants.IP_LIST_HOSTS);

    private static String join(String[] hosts) {
        StringBuilder sb = new StringBuilder();
        for (String host : hosts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(host);
        }
        return sb.toString();
    }
}
