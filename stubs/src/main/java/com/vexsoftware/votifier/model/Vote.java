/* Stand-in for NuVotifier: Vote. */
package com.vexsoftware.votifier.model;

/**
 * A vote from a server list.
 */
public class Vote {

    private final String serviceName;
    private final String username;
    private final String address;
    private final String timeStamp;

    public Vote(String serviceName, String username, String address, String timeStamp) {
        this.serviceName = serviceName;
        this.username = username;
        this.address = address;
        this.timeStamp = timeStamp;
    }

    /**
     * Unlike NuVotifier's Vote, only the username has a getter here.
     */
    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "Vote (from:" + serviceName + " username:" + username + " address:" + address + " timeStamp:" + timeStamp + ")";
    }
}
