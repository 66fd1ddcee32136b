/*
 * Saves one Service through ServiceDomain.save, then checks the stored name column against the
 * plain text. It reads the service back through ServicesWorker and compares its fields. Only the
 * app's provider from the manifest is used, with no backend and no launch.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.caldalin.android.lime.mobile.content.ServicesWorker;
import tv.caldalin.android.lime.mobile.db.provider.ServiceContract;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.ServiceType;

@RunWith(RobolectricTestRunner.class)
public class ServiceDomainEncryptionTest {

    @Test
    public void serviceRowIsStoredEncryptedAndReadsBackEqual() {
        Context context = RuntimeEnvironment.getApplication();
        Service service = new Service();
        service.setId(42L);
        service.setType(ServiceType.CHANNELPACKAGE);
        service.setName("Sport HD");
        service.setDescription("All sports");
        service.setLogo("sport.png");
        service.setPrice(499);
        service.setStartDate(new Date(1700000000000L));
        service.setEndDate(new Date(1800000000000L));
        service.setActive(true);
        service.setCanBeSubscribed(true);
        service.setAccessByLock(true);
        ServiceDomain.save(Collections.singletonList(new ServiceDomain(service)), context.getContentResolver());

        // Queries the name column alone through the per-id URI. The stored value must differ from
        // the plain name, which shows the row does not keep it as written.
        try (Cursor raw = context.getContentResolver().query(ServiceContract.buildUri(42),
                new String[]{ServiceContract.Names.NAME}, null, null, null)) {
            assertTrue(raw.moveToFirst());
            assertNotEquals("Sport HD", raw.getString(0));
        }

        // Reading through the worker must turn the stored values back into the original ones,
        // including the type, the price and the dates.
        Service back = ServicesWorker.getServiceById(context, 42).service;
        assertEquals("Sport HD", back.getName());
        assertEquals("All sports", back.getDescription());
        assertEquals(ServiceType.CHANNELPACKAGE, back.getType());
        assertEquals(Integer.valueOf(499), back.getPrice());
        assertEquals(new Date(1700000000000L), back.getStartDate());
        assertTrue(back.getAccessByLock());
        // The type is passed as its enum ordinal in decimal, so CHANNELPACKAGE is matched by its
        // position. One row is expected because only this service was saved.
        assertEquals(1, ServicesWorker.getServicesByType(context, String.valueOf(ServiceType.CHANNELPACKAGE.ordinal())).size());
    }
}
