/*
 * Tests the moon screen in two ways: launched activities checked through their views, and the date
 * and moon helpers called with fixed UTC moments. The launch tests share launch() and
 * assertPhaseShown(), which rebuilds the expected text from the activity's own helpers at the
 * current time. Because of that, the refresh tests only show that the text is rewritten, not that
 * it changed.
 */
package dnzh.moonphasespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fails fast if the launcher entry ever names a different activity.
     */
    private MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dnzh.moonphasespro");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    private void assertPhaseShown(MainActivity activity) {
        Calendar now = Calendar.getInstance();
        TextView text = (TextView) activity.findViewById(R.id.current_moon_phase);
        // Matches text such as "15 day(s) old\nFULL MOON\n99.8% illuminated\n\non April 23,
        // 2024\n@ 23:49:00". The digits are left free, and the date is formatted in the default
        // locale.
        Matcher shown = Pattern.compile("(\\d+) day\\(s\\) old\n" + activity.moon_phase_string(now)
                + "\n\\d+(\\.\\d)?% illuminated\n\non " + new SimpleDateFormat("MMMM dd, yyyy").format(new Date())
                + "\n@ \\d\\d:\\d\\d:\\d\\d").matcher(text.getText());
        // The actual text is the failure message, so a mismatch shows what was displayed.
        assertTrue(text.getText().toString(), shown.matches());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // The displayed age must match moon_age and pick drawable "m" plus the age; an age of 15
        // expects m15.
        int age = activity.moon_age(now);
        assertEquals(age, Integer.parseInt(shown.group(1)));
        ImageView image = (ImageView) activity.findViewById(R.id.moon_image);
        assertEquals(activity.getResources().getIdentifier("m" + age, "drawable", "dnzh.moonphasespro"),
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void launchShowsThePhaseNow() {
        assertPhaseShown(launch());
    }

    @Test
    public void floatingButtonRefreshes() {
        // The text is blanked first, so the check can pass only if the click writes it again.
        MainActivity activity = launch();
        ((TextView) activity.findViewById(R.id.current_moon_phase)).setText("");
        activity.findViewById(R.id.fab).performClick();
        assertPhaseShown(activity);
    }

    @Test
    public void toolbarRefreshItemRefreshes() {
        MainActivity activity = launch();
        ((TextView) activity.findViewById(R.id.current_moon_phase)).setText("");
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_refresh);
        assertEquals("Refresh", refresh.getTitle());
        // Calls the handler directly; true means the item was handled.
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertPhaseShown(activity);
    }

    /**
     * Months are 1-based here and converted to Calendar's 0-based field. clear() zeroes seconds
     * and milliseconds, so each moment is exact.
     */
    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal;
    }

    @Test
    public void dateToJulianCountsDaysFromTheJulianEpoch() {
        assertEquals(2451545.0, MainActivity.dateToJulian(utc(2000, 1, 1, 12, 0)), 1e-9);
        // January takes the month term, dates before March 1900 the sign term.
        assertEquals(2415020.5, MainActivity.dateToJulian(utc(1900, 1, 1, 0, 0)), 1e-9);
        // 1900 is not a leap year, so March 1 is 31 + 28 = 59 days after January 1: 2415020.5 + 59
        // = 2415079.5.
        assertEquals(2415079.5, MainActivity.dateToJulian(utc(1900, 3, 1, 0, 0)), 1e-9);
        // The same moment on a phone in another time zone has the same Julian date.
        Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        tokyo.setTimeInMillis(utc(2000, 1, 1, 12, 0).getTimeInMillis());
        // Only the instant matters, so the Tokyo fields that read 21:00 give the same result.
        assertEquals(2451545.0, MainActivity.dateToJulian(tokyo), 1e-9);
    }

    @Test
    public void phasesAtKnownMoments() {
        MainActivity moon = new MainActivity();
        // These are the UTC moments of the four principal phases of one lunation in April 2024.
        Calendar newMoon = utc(2024, 4, 8, 18, 21);
        Calendar firstQuarter = utc(2024, 4, 15, 19, 13);
        Calendar fullMoon = utc(2024, 4, 23, 23, 49);
        Calendar lastQuarter = utc(2024, 5, 1, 11, 27);
        // moon_age counts from a mean new moon, within a day of the true one.
        assertEquals(30, moon.moon_age(newMoon), 1);
        assertEquals(8, moon.moon_age(firstQuarter), 1);
        assertEquals(15, moon.moon_age(fullMoon), 1);
        assertEquals(23, moon.moon_age(lastQuarter), 1);
        assertEquals("NEW MOON", moon.moon_phase_string(newMoon));
        // A phase of 0 is expected at new moon and 1 at full moon.
        assertEquals(0.0, moon.moon_phase(newMoon), 0.01);
        assertEquals("FIRST QUARTER", moon.moon_phase_string(firstQuarter));
        assertEquals("FULL MOON", moon.moon_phase_string(fullMoon));
        assertEquals(1.0, moon.moon_phase(fullMoon), 0.01);
        assertEquals("LAST QUARTER", moon.moon_phase_string(lastQuarter));
    }

    @Test
    public void moonAgeStaysWithinOneToThirty() {
        MainActivity moon = new MainActivity();
        Calendar cal = utc(2024, 4, 1, 0, 0);
        // min starts at 30 and max at 1, so each can only move toward the extreme actually
        // reached.
        int min = 30, max = 1;
        // 720 hourly steps span 30 days, more than one lunation of about 29.5 days, so both age 1
        // and age 30 must occur.
        for (int hour = 0; hour < 24 * 30; hour++) {
            int age = moon.moon_age(cal);
            min = Math.min(min, age);
            max = Math.max(max, age);
            // Adding to HOUR_OF_DAY carries over into the next day and month.
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        assertEquals(1, min);
        assertEquals(30, max);
    }
}
