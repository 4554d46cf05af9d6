/*
 * Checks under Robolectric that AppsFlyerUtil's init, currency and track calls reach the tracking
 * library, by reading back the lines logged under the AppsFlyerLib tag.
 */
package com.cynovan.appsflyertrack;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerUtilTest {

	@Test
	public void initAndTrackReachTheTracker() {
		AppsFlyerUtil.Init(RuntimeEnvironment.getApplication(), "KEY1");
		AppsFlyerUtil.SetCurrenceCode("EUR");
		AppsFlyerUtil.Track(RuntimeEnvironment.getApplication(), "purchase", "4.99");
		List<String> sent = ShadowLog.getLogsForTag("AppsFlyerLib").stream()
				.map(item -> item.msg).collect(Collectors.toList());
		// Order matters: Init yields the install line with key and package, and Track yields an
		// event line carrying the currency set just before it.
		assertEquals(List.of("install key=KEY1 package=org.weldavel.wok",
				"event key=KEY1 currency=EUR purchase=4.99"), sent);
	}
}
