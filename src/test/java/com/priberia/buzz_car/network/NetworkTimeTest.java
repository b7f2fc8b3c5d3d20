package com.priberia.buzz_car.network;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.entities.DriverSetting;

/** The rental clock's time lookup (DriverSetting.getTimeSinceStart -> DateUtil.getNetworkTime -> app.ntp.NtpClient over socket.UdpSocketBase). */
@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest {
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void rentalClockFallsBackToTheDeviceTimeWhenNoTimeServerAnswers() {
        // DateUtil asks the placeholder host "url", which no resolver knows
        DriverSetting setting = new DriverSetting();
        setting.setStartTime(System.currentTimeMillis() / 1000 - 600);
        assertEquals(600_000, setting.getTimeSinceStart(), 2000);
    }
}
