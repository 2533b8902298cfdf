/*
 * Looks up an IPv4 address for the device by walking every network interface in the order the
 * system lists them. It returns the first address that is not loopback, or a fixed fallback.
 */
package com.evbevik.turuncu.tahsilat.helper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's IP address, sent with a payment as IP_Adr.
 */
public class DeviceInfoProvider {

    /**
     * The first IPv4 address of an interface that is not the loopback one, or "0.0.0.0" when the
     * device has none.
     */
    public String getDeviceInfo() {
        try {
            // IPv6 addresses are skipped even when they are the only ones. Any exception,
            // including Collections.list given a null enumeration, is logged and ends the search
            // with the fallback.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.debug(e.toString());
        }
        return "0.0.0.0";
    }
}
