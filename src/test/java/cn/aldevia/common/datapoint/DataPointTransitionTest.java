/*
 * Runs data-point commits against a simulated purifier on a simulated network. Before each test
 * the SDK starts, the device is initialized and connected with the purifier's access key, and
 * byte-typed templates for indexes 0 and 3 are registered with DataPointManager. Each commit waits
 * on a latch for its success or error callback. The purifier's stored points show whether the
 * values arrived.
 */
package cn.aldevia.common.datapoint;

import cn.aldevia.kaichi.KaichiTestRunner;
import cn.aldevia.api.service.XLinkApiService;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.sim.SimulatedNetwork;
import io.xlink.wifi.sdk.sim.SimulatedPurifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A data-point commit goes through the SDK to the simulated purifier and its answer comes back.
 */
@RunWith(KaichiTestRunner.class)
public class DataPointTransitionTest {
    private static final String MAC = "ACCF23D0D0A1";

    private final XDevice mXDevice = new XDevice(MAC, 7301, "product-a");
    private SimulatedPurifier mPurifier;

    @Before
    public void connect() throws Exception {
        // The access key set here must match the one passed to connectDevice below.
        mPurifier = SimulatedNetwork.getInstance().add(new SimulatedPurifier(MAC, 7301, "product-a"));
        mPurifier.setAccessKey(8888);
        XlinkAgent.getInstance().start();
        XlinkAgent.getInstance().initDevice(mXDevice);
        // Only the arrival of the connect callback within five seconds is checked, not its result
        // code.
        final CountDownLatch connected = new CountDownLatch(1);
        XlinkAgent.getInstance().connectDevice(mXDevice, 8888, 0, new ConnectDeviceListener() {
            @Override
            public void onConnectDevice(XDevice xDevice, int result) {
                connected.countDown();
            }
        });
        assertTrue(connected.await(5, TimeUnit.SECONDS));

        // The templates let DataPointManager know the type of each index on this device, and
        // setValue in the tests uses indexes 0 and 3.
        List<XLinkApiService.DataPointResponse> templates = new ArrayList<>();
        for (int index : new int[]{0, 3}) {
            XLinkApiService.DataPointResponse template = new XLinkApiService.DataPointResponse();
            template.index = (short) index;
            template.type = DataPoint.TYPE_BYTE;
            templates.add(template);
        }
        DataPointManager.getInstance().parseAndAddDataPointResponse(templates, mXDevice);
    }

    @After
    public void disconnect() {
        // Removing the purifier and the device after each test means the next test connects from
        // scratch.
        SimulatedNetwork.getInstance().remove(MAC);
        XlinkAgent.getInstance().removeDevice(mXDevice);
    }

    /** Commits and waits; returns 0 on success or the error code. */
    private int commit(DataPointTransition transition) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The sentinel stays in place only if neither callback runs, and the await assertion below
        // catches that case first.
        final AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        transition.commit(new DataPointCommitListener() {
            @Override
            public void onCommitDataPointSuccess(XDevice xDevice, Collection<DataPoint> dataPoints, int seq) {
                code.set(0);
                done.countDown();
            }

            @Override
            public void onCommitDataPointError(XDevice xDevice, int errorCode, int seq) {
                code.set(errorCode);
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return code.get();
    }

    @Test
    public void committedValuesReachThePurifier() throws Exception {
        // The boolean false arrives as byte 0, and the byte 2 arrives unchanged.
        assertEquals(0, commit(new DataPointTransition(mXDevice).setValue(0, false).setValue(3, (byte) 2)));
        assertEquals((byte) 0, mPurifier.getPoint(0));
        assertEquals((byte) 2, mPurifier.getPoint(3));
    }

    @Test
    public void unreachableOrUnknownDeviceReportsAnError() throws Exception {
        // With the purifier offline, the commit reports -100.
        mPurifier.setOnline(false);
        assertEquals(-100, commit(new DataPointTransition(mXDevice).setValue(0, true)));
        assertEquals((byte) 1, mPurifier.getPoint(0)); // unchanged

        // A device that was never initialized or connected reports -11.
        assertEquals(-11, commit(new DataPointTransition(new XDevice("ACCF23D0D0FF", 7399, "product-a"))
                .setValue(0, true)));
    }
}
