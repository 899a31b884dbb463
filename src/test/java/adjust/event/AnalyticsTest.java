/*
 * Checks the analytics helpers against what GameTestBase records: events tracked by
 * AdEventTracker, messages sent to the game and lines logged for Umeng. Each test compares whole
 * recorded lists, so both the order and the count of items matter.
 */
package adjust.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adfly.sdk.core.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import app.sdk.bridge.GameTestBase;

public class AnalyticsTest extends GameTestBase {
    private final AdEventTracker tracker = AdEventTracker.getInstance();
    private final UmengEventReporter umeng = UmengEventReporter.getInstance();

    @Test
    public void funnelEventsAreTrackedOncePerInstallOthersEveryTime() {
        // Only the funnel name is kept to one entry, while "level_up" is recorded both times, so
        // trackOnce drops repeats for some names but not for others.
        tracker.trackOnce("Paypal_client_open");
        tracker.trackOnce("Paypal_client_open");
        tracker.trackOnce("level_up");
        tracker.trackOnce("level_up");
        assertEquals(List.of("Paypal_client_open", "level_up", "level_up"), tracked());
    }

    @Test
    public void track2DropsNamelessEventsAndSendsParamsAsProperties() {
        // An empty name is dropped even when it has params. A null map sends the name alone, and a
        // non-empty map is appended as JSON.
        tracker.track2("", Map.of("k", "v"));
        tracker.track2("plain", null);
        tracker.track2("with", Map.of("k", "v"));
        assertEquals(List.of("plain", "with {\"k\":\"v\"}"), tracked());
    }

    @Test
    public void adHelpersSendTheirFieldsAndSkipWhatIsMissing() {
        // The lambda supplies the unit id "u1", which must appear in the tracked JSON next to the
        // network name.
        tracker.trackAdflyAd("a", () -> "u1");
        tracker.trackAdflyError("b", new AdError(3, "none"));
        // A null ad, a null error and an empty callback name must each add nothing, which leaves
        // two tracked events and one game message.
        tracker.trackAdflyAd("skipped", null);
        tracker.trackMaxAd("skipped", null);
        tracker.trackMaxError("skipped", null);
        tracker.reportMaxEvent("", "banner", "b1", null);
        tracker.reportMaxEvent("onAdClicked", "banner", "b1", null);
        List<String> tracked = tracked();
        assertEquals(2, tracked.size());
        assertTrue(tracked.get(0).contains("\"adUnitId\":\"u1\"") && tracked.get(0).contains("\"networkName\":\"Adfly\""));
        assertTrue(tracked.get(1).contains("\"errorCode\":3") && tracked.get(1).contains("\"message\":\"none\""));
        // With a null ad, the game message carries only the event, type, media and unit id fields.
        assertEquals(List.of("eventCallback({\"ad_event\":\"onAdClicked\",\"ad_type\":\"banner\",\"media\":\"max\","
                + "\"media_unit_id\":\"b1\"})"), messages());
    }

    @Test
    public void umengReportsEventsWithTheirValues() {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        // A null value must not stop the event. The expected text has the map printed with its
        // keys in HashMap's order.
        params.put("boss", null);
        umeng.reportEvent("level_up");
        umeng.reportEventWithValue("stage", "3");
        umeng.reportEventWithParams("result", params);
        assertEquals(List.of("onEvent level_up", "onEvent stage 3", "onEvent result {boss=null, level=3}"),
                logs("Umeng", ""));
    }

    @Test
    public void umengSkipsListedEventsAndEmptyValues() {
        // A listed event, an empty value and an empty name each log nothing, while an empty params
        // map still logs the bare event.
        umeng.reportEvent("Paypal_homepage");
        umeng.reportEventWithValue("stage", "");
        umeng.reportEventWithParams("", Map.of("k", "v"));
        umeng.reportEventWithParams("empty", Map.of());
        assertEquals(List.of("onEvent empty"), logs("Umeng", ""));
    }
}
