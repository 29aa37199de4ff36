package dnzh.moonphasespro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {

    ImageView image;
    private Integer[] images = {
            R.drawable.m0,R.drawable.m1,R.drawable.m2,R.drawable.m3,R.drawable.m4,R.drawable.m5,R.drawable.m6,R.drawable.m7,
            R.drawable.m8,R.drawable.m9,R.drawable.m10,R.drawable.m11,R.drawable.m12,R.drawable.m13,R.drawable.m14,R.drawable.m15,
            R.drawable.m16,R.drawable.m17,R.drawable.m18,R.drawable.m19,R.drawable.m20,R.drawable.m21,R.drawable.m22,R.drawable.m23,
            R.drawable.m24,R.drawable.m25,R.drawable.m26,R.drawable.m27,R.drawable.m28,R.drawable.m29,R.drawable.m30
    };
    private int currImage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Refresh_Current_Moon_Phase();
            }
        });

        Refresh_Current_Moon_Phase();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_refresh){
            //Refresh Moon Phases
            Refresh_Current_Moon_Phase();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    public void Refresh_Current_Moon_Phase(){
        //Current date & time
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm:ss");

        TextView current_moon_phase = (TextView)findViewById(R.id.current_moon_phase);
        // Rounds the 0..1 fraction to a percentage with one decimal, e.g. 0.98765 gives
        // floor(987.65 + 0.5) / 10 = 98.8.
        current_moon_phase.setText(moon_age(cal) + " day(s) old\n" + moon_phase_string(cal) + "\n" + Math.floor(moon_phase(cal) * 1000 + 0.5) / 10  + "% illuminated\n\non " + dateFormat.format(date) + "\n@ " + time_sdf.format(date));
        current_moon_phase.setTextColor(Color.WHITE);
        image = (ImageView)findViewById(R.id.moon_image);
        currImage = moon_age(cal);
        // moon_age returns 1..30, so the index stays inside the 31 entries; m0 is never chosen.
        image.setImageResource(images[currImage]);
    }

    //***** PHASES OF THE MOON *****//

    /////////constants///////////

    public final static double SMALL_FLOAT = 1e-12;
    public final static double PI = Math.PI;
    public final static double RAD = PI / 180.0;

    public static double dateToJulian(Calendar cal)
    {
        // Julian dates count in UT, so the fields are read at the same moment in UTC.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(cal.getTimeInMillis());
        cal = utc;
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; the formula expects 1..12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);


        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int mins = cal.get(Calendar.MINUTE);
        int secs = cal.get(Calendar.SECOND);

        double y = year;
        double m = month;
        // sign term: -0.5 before and +0.5 after the turn of 1900 Feb/Mar
        double sgn = 100.0 * y + m - 190002.5;
        // sgn always ends in .5 for whole y and m, so it is never zero and the term is exactly
        // -0.5 or +0.5.
        return 367.0 * y - Math.floor((y + Math.floor((m + 9.0) / 12.0)) * 7.0 / 4.0) + Math.floor(m * 275.0 / 9.0)
                + day + (hour + (mins + secs / 60.0) / 60.0) / 24.0 + 1721013.5 - sgn * 0.5 / Math.abs(sgn) + 0.5;
    }

    // Sun and Moon longitudes, and Phases
    // =======================================

    public double sun_position(double jdc)
    //returns the sun's ecliptic longitude in decimal degrees
    {
        //Mean anomaly of the Sun
        double tmp = 0.9856473320990837 * jdc;
        // The (int) cast truncates toward zero, so a negative value stays negative here; the next
        // step lifts it into 0..360.
        double Msun= tmp-(360 * (int)(tmp / 360))-3.762863;

        if (Msun < 0)
        {
            Msun = Msun+360;
        }


        //Eccentricity of Earth's orbit around the Sun
        double EE = 0.016718;
        //Eccentric anomaly
        double Esun=Msun*RAD;

        double F;
        //SOLVE KEPLER'S EQUATION...
        do
        {
            // Newton's iteration on Kepler's equation E - e sin E = M; it stops once the residual
            // is below SMALL_FLOAT.
            F = Esun-EE*Math.sin(Esun)-Msun*RAD;
            Esun=Esun-F/(1-EE*Math.cos(Esun));
        } while(Math.abs(F) >= SMALL_FLOAT);

        //True anomaly, in degrees
        double nu = Math.atan(1.01686011182*Math.tan(Esun/2))*(360/PI);
        //Sun's geocentric ecliptic longitude
        double lambda = nu+282.596403;

        // lambda is always positive here (nu + 282.6 > 100), so truncation leaves 0..360.
        lambda = lambda-((int)(lambda/360)*360);
        return lambda;
    }


    //Calculates Moon's geocentric ecliptic longitude
    //lambda moon
    //input is the number of days from JD 2444238.5 and the Sun's longitude
    public double moon_position(double jdc, double lambda){
        //Mean anomaly of the Sun
        // Only adds 360 once and never reduces further, which is enough since Msun is used only
        // inside sin.
        double Msun = 0.985647332099*jdc-3.762863;
        if (Msun < 0) {
            Msun += 360;
        }
        //Mean longitude of the Moon
        double Lmoon = ((13.176396 * jdc) + 64.975464);
        Lmoon -= ((360 * (int)(Lmoon/360)));
        if (Lmoon < 0) {
            Lmoon += 360;
        }
        //Mean anomaly of the Moon
        double Mmoon = (Lmoon - (0.1114041 * jdc) - 349.383063);
        // Truncation can leave Mmoon negative; it is used only inside sin, so the sign does not
        // matter.
        Mmoon -= 360*(int)(Mmoon/360);
        //Mean longitude of the Moon's node
        double node = (151.950429 - (0.0529539 * jdc));
        node -= 360*(int)(node/360);
        //Evection
        double Ev = (1.2739 * Math.sin(RAD * (2*(Lmoon-lambda) - Mmoon)));
        //Annual equation
        double Ae = (0.1858 * Math.sin(RAD*Msun));
        //Corrected anomaly of the Moon, including the third correction term
        double A3moon = Mmoon+Ev-Ae-(0.37*Math.sin(RAD*Msun));
        //Corrected longitude with equation of the centre
        Lmoon = Lmoon+Ev+(6.2886*Math.sin(RAD*A3moon))-Ae+(0.214*Math.sin(RAD*2*A3moon));
        //Variation
        Lmoon = Lmoon+(0.6583*Math.sin(RAD*2*(Lmoon-lambda)));

        //return lambda moon
        return Lmoon;
    }

    public double moon_phase(Calendar cal)
    {
        //Calculates moon phase in the range 0.0 to 1.0
        //0.0 => new moon, 1.0 => full
        double jdc = dateToJulian(cal)-2444238.5;
        double lambda_sun = sun_position(jdc);
        double lambda_moon = moon_position(jdc,lambda_sun);
        double d = lambda_moon - lambda_sun;

        // (1 - cos d) / 2 gives 0 at d = 0 (new) and 1 at d = 180 (full), for any d outside 0..360
        // as well.
        return ((1.0 - Math.cos(d*RAD)))/2;
    }

    //Calculates age of Moon
    //Input is the date as a Calendar
    //Returns age in days since new moon (1-30)

    public int moon_age(Calendar cal) {
        double jdc = dateToJulian(cal);
        double synmonth = 29.53059;
        double cycle = ((jdc+4.867)/synmonth);
        double fraction = cycle-Math.floor(cycle);
        double age;

        if (fraction < 0.5) {
            // Equivalent to age = ((fraction + 0.5) mod 1) * synmonth, so the result lies in [0,
            // 29.53) before floor + 1 maps it to 1..30.
            age = fraction*synmonth + 14.765295;
        }
        else {
            age = fraction*synmonth - 14.765295;
        }
        return (int)(Math.floor(age)+1);
    }


    //Translates current moon phase segment into string

    public int moon_phase_segment(Calendar cal)
    {
        double jdc = dateToJulian(cal)-2444238.5;
        double lambda_sun = sun_position(jdc);
        double lambda_moon = moon_position(jdc,lambda_sun);
        double d = lambda_moon - lambda_sun;
        // One +360 is enough because d is the difference of two longitudes that each stay near
        // 0..360.
        if (d < 0) {d = d + 360;}
        // & 7 folds segment 8 back to 0, e.g. d = 350 gives (372.5 / 45) = 8, which becomes 0 (new
        // moon). Each segment spans 45 degrees centred on its phase.
        return ((int)((d + 22.5)/45) & 7);
    }

    public String moon_phase_string(Calendar cal)
    {
        String phaseString;
        switch (moon_phase_segment(cal)) {
            case 0:
                phaseString = "NEW MOON";
                break;
            case 1:
                phaseString = "WAXING CRESCENT";
                break;
            case 2:
                phaseString = "FIRST QUARTER";
                break;
            case 3:
                phaseString = "WAXING GIBBOUS";

                break;
            case 4:
                phaseString = "FULL MOON";

                break;
            case 5:
                phaseString = "WANING GIBBOUS";

                break;
            case 6:
                phaseString = "LAST QUARTER";

                break;
            case 7:
                phaseString = "WANING CRESCENT";

                break;
            // moon_phase_segment only returns 0..7, so this branch is not reached.
            default:
                phaseString = "";
        }
        return phaseString;
    }
}
