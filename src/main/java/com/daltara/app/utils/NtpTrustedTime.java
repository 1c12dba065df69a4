/*
 * Callers get the time from currentTimeMillis, which calls query while no offset is known. query
 * runs under the instance lock and mIsQuerying, so at most one background thread asks at a time,
 * and only that thread writes mOffset and mHasOffset. Once mHasOffset is set no further query is
 * made, so the offset is never refreshed.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.os.SystemClock;

import com.daltara.app.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The time of the NTP host that the settings name (key_settings_ntp_server). The host is asked
 * once over SNTP on a background thread, and the offset from the device clock is kept. Until a
 * host has answered, the device clock is given; a failed query is tried again a minute later.
 */
public class NtpTrustedTime {
    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MS = 5000;
    private static final long RETRY_MS = 60 * 1000;
    /**
     * Seconds from 1900, where NTP time starts, to 1970.
     */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private static NtpTrustedTime sInstance;

    private final Context mContext;
    private volatile boolean mHasOffset;
    private volatile long mOffset;
    private volatile boolean mIsQuerying;
    /**
     * Starts one retry interval in the past, so the first query isn't held back when
     * elapsedRealtime is still under a minute after boot.
     */
    private long mLastQuery = -RETRY_MS;

    private NtpTrustedTime(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized NtpTrustedTime getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NtpTrustedTime(context);
        }
        return sInstance;
    }

    public long currentTimeMillis() {
        if (!mHasOffset) {
            query();
        }
        // Until a host answers mOffset is 0, so this equals the device clock.
        return System.currentTimeMillis() + mOffset;
    }

    private synchronized void query() {
        long now = SystemClock.elapsedRealtime();
        if (mIsQuerying || now - mLastQuery < RETRY_MS) {
            return;
        }
        // A missing host returns before mLastQuery is set, so each later call reads the setting
        // again instead of waiting a minute.
        final String host = Preferences.getInstance(mContext).get(R.string.key_settings_ntp_server, "");
        if (host == null || host.isEmpty()) {
            return;
        }
        // Recording the start time before the thread runs makes a failed attempt wait RETRY_MS
        // before the next one.
        mLastQuery = now;
        mIsQuerying = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mOffset = requestOffset(host);
                    mHasOffset = true;
                } catch (Exception e) {
                    LogHelper.d("NtpTrustedTime", "No time from " + host + ": " + e);
                } finally {
                    mIsQuerying = false;
                }
            }
        }, "NtpTrustedTime").start();
    }

    /**
     * One SNTP exchange (RFC 4330): the clock offset is the mean of the two one-way differences.
     */
    private static long requestOffset(String host) throws Exception {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] buffer = new byte[48];
            // Leap indicator 0, version 3, mode 3 (client)
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            // Fewer than 48 bytes, or a mode other than 4 (server) in the low three bits, means
            // the reply is not a server answer.
            if (response.getLength() < 48 || (buffer[0] & 0x7) != 4) {
                throw new IllegalStateException("not an NTP server answer");
            }
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // Offset is ((T2 - T1) + (T3 - T4)) / 2; e.g. originate 1000, receive 1600, transmit
            // 1610 and response 1210 give (600 + 400) / 2 = 500, so the device clock is 500 ms
            // behind.
            return ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
        } finally {
            socket.close();
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The 32-bit fraction counts units of 1/2^32 second, so 0x80000000 gives 500 ms; the
        // seconds are moved from the 1900 epoch to the 1970 one.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
    }

    private static long read32(byte[] buffer, int offset) {
        // Masking each byte with 0xFFL keeps a byte of 0x80 or above from sign-extending into the
        // higher bits.
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        // E.g. a time ending in 500 ms gives fraction 500 * 2^32 / 1000 = 0x80000000.
        long fraction = (time % 1000) * 0x100000000L / 1000;
        // Writes both fields big-endian: each pass stores the low byte at index i, counting down
        // from 3, then shifts the next byte down.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
