/*
 * Turns raw values into display text: order timestamps into relative day labels, kilometre
 * distances into metre or kilometre strings, durations, phone numbers and minute-second counts.
 * Localized words come from string resources through ValtavanApplication.getContext(), so that
 * context must be available. Several public methods only delegate to another one. Depending on the
 * method, a parse failure is either reported through ErrorReporter or thrown to the caller.
 */
package app.device;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.ErrorReporter;
import app.common.PreferenceStore;

public class TextFormatter {

    public static String formatOrderTime(String stringDate){

        if(stringDate==null)
            return "";

        Date day=null;
        try {
            // The date-only pattern parses just the leading part and ignores the rest. This gives
            // midnight of that day, which can be compared with the midnight-based today and
            // tomorrow below.
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(stringDate);
        }catch (Exception e){ErrorReporter.reportError(e, stringDate); return "";}


        Date dateTime=null;
        try {
            // This second parse keeps the hour and minute for display; input without a time fails
            // here and returns "".
            dateTime=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(stringDate);
        }catch (Exception e){ErrorReporter.reportError(e, stringDate); return "";}

        Calendar date = Calendar.getInstance();
        date.setTime(day);

        //Today
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, today.getActualMinimum(Calendar.MINUTE));
        today.set(Calendar.SECOND, today.getActualMinimum(Calendar.SECOND));
        today.set(Calendar.MILLISECOND, today.getActualMinimum(Calendar.MILLISECOND));

        //Tomorrow
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
        tomorrow.set(Calendar.MINUTE, today.getActualMinimum(Calendar.MINUTE));
        tomorrow.set(Calendar.SECOND, today.getActualMinimum(Calendar.SECOND));
        tomorrow.set(Calendar.MILLISECOND, today.getActualMinimum(Calendar.MILLISECOND));

        //Next sunday
        Calendar nextSunday = Calendar.getInstance();
        // nextSunday keeps the current time of day, so the coming Sunday at midnight still falls
        // before it. When today is Sunday the loop does not move, so days after tomorrow use the
        // long format.
        while (nextSunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            nextSunday.add(Calendar.DAY_OF_MONTH, 1);
        }

        SimpleDateFormat sdfShort = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE, HH:mm", Locale.getDefault());
        SimpleDateFormat sdfLong = new SimpleDateFormat("dd MMMM, HH:mm", Locale.getDefault());

        if (date.getTime().equals(today.getTime())) {

            return ValtavanApplication.getContext().getString(R.string.today) + sdfShort.format(dateTime);
        } else if (date.getTime().equals(tomorrow.getTime())) {
            return ValtavanApplication.getContext().getString(R.string.tomorrow) + sdfShort.format(dateTime);
        } else if (date.getTime().after(today.getTime()) && date.getTime().before(nextSunday.getTime())) {
            String str=sdfWeek.format(dateTime);
            // Upper-cases the first character of the weekday name, which SimpleDateFormat gives in
            // the locale's own casing.
            return str.substring(0,1).toUpperCase()+str.substring(1);
        } else {
            return sdfLong.format(dateTime);
        }
    }

    /**
     * The same as formatOrderTime: "yyyy-MM-dd HH:mm" shown as today, tomorrow, weekday or date.
     */
    public static String formatDate(String stringDate){
        return formatOrderTime(stringDate);
    }

    public static String formatTodayTime(String time){
        Date today=new Date();
        // No locale is given, so the default one applies; the deprecated Date getters compare the
        // day, month and year in the default time zone.
        SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Date dateTime=null;
        try {
            dateTime = sdf.parse(time);
        }catch (Exception e){ErrorReporter.reportError(e, new PreferenceStore(ValtavanApplication.getContext()).getAccountId(), time);}
        // A parse failure or any day other than today returns the input unchanged.
        if(dateTime!=null && dateTime.getDate()==today.getDate() && dateTime.getMonth()==today.getMonth() && dateTime.getYear()==today.getYear()){
            String hour=""+dateTime.getHours();
            String minutes=""+dateTime.getMinutes();
            // Pads both parts to two digits, so 9 hours and 5 minutes become "09:05".
            time=(hour.length()==1?"0":"")+hour+":"+(minutes.length()==1?"0":"")+minutes;
        }
        return time;
    }


    public static String formatMeters(Integer meters){
        if(meters==null) return null;
        String m=meters.toString();
        String last=m.substring(m.length()-1,m.length());
        // Numbers ending in 11–14 take meter1; otherwise a last digit of 1 takes meter2, 2–4 take
        // meter3, and the rest take meter1. So 21 gets meter2, 112 gets meter1 and 23 gets meter3.
        if(meters%100>=11 && meters%100<=14){
            m=m+ValtavanApplication.getContext().getString(R.string.meter1);
        }else{
            if(last.equals("0")){
                m=m+ValtavanApplication.getContext().getString(R.string.meter1);
            }else if(last.equals("1")){
                m=m+ValtavanApplication.getContext().getString(R.string.meter2);
            }else if(last.equals("2")){
                m=m+ValtavanApplication.getContext().getString(R.string.meter3);
            }else if(last.equals("3")){
                m=m+ValtavanApplication.getContext().getString(R.string.meter3);
            }else if(last.equals("4")){
                m=m+ValtavanApplication.getContext().getString(R.string.meter3);
            }else{
                m=m+ValtavanApplication.getContext().getString(R.string.meter1);
            }
        }
        return m;
    }


    public static String formatDistance(double distance){
        String distance2="";
        // The input is in kilometres. From 0.05 to 1 it is rounded up to the next 100 m: 0.23
        // gives ceil(2.3) = 3, shown as 300 meters.
        if(distance>=0.05 && distance<=1){
            int _distance=(int)(Math.ceil(distance*10)/10 *1000);
            distance2=_distance+" "+ValtavanApplication.getContext().getString(R.string.meter);
        }else if(distance<0.05){
            distance2=ValtavanApplication.getContext().getString(R.string.less_than_50);
        }else{
            // "#.#" keeps at most one decimal, uses half-even rounding and drops a trailing zero,
            // so 2.0 shows "2" and 2.34 shows "2.3".
            DecimalFormat formater=new DecimalFormat("#.#");
            distance2=formater.format(distance)+" "+ValtavanApplication.getContext().getString(R.string.kilometer);
        }
        return distance2;
    }

    public static String appendDistance(String text, double distance){
        String distance2="";
        if (distance<0.05){
            distance2=ValtavanApplication.getContext().getString(R.string.less_than_50);
        }else if(distance<=1){
            // Unlike formatDistance, this rounds to the nearest metre: 0.437 gives 437, and
            // exactly 1 still shows 1000 meters.
            distance=Math.round(distance*1000);
            distance2=(int)distance+" "+ValtavanApplication.getContext().getString(R.string.meter);
        }else {
            DecimalFormat formater=new DecimalFormat("#.#");
            distance2=formater.format(distance)+" "+ValtavanApplication.getContext().getString(R.string.kilometer);
        }
        return text+distance2;
    }

    public static String appendRoundedDistance(String text, double distance){
        String distance2="";
        if (distance<0.05){
            distance2=ValtavanApplication.getContext().getString(R.string.less_than_50);
        }else if(distance<1){
            // Rounds to the nearest 100 m, so 0.96 gives round(9.6) = 10, then 1000 meters; 1
            // itself goes to the kilometre branch.
            distance=Math.round(distance*10);
            distance=(distance/10);
            distance=distance*1000;
            distance2=(int)distance+" "+ValtavanApplication.getContext().getString(R.string.meter);
        }else {
            DecimalFormat formater=new DecimalFormat("#.#");
            distance2=formater.format(distance)+" "+ValtavanApplication.getContext().getString(R.string.kilometer);
        }
        return text+distance2;
    }

    /**
     * The same as formatDuration: milliseconds as "mm:ss".
     */
    public static String millisToMinSec(long millis){
        return formatDuration(millis);
    }

    public static String formatDuration(long millis){
        // Rounds up to whole seconds: 61500 gives 62 s, shown as "01:02". Minutes are not wrapped
        // into hours, so 3600000 gives "60:00".
        long time=(long) Math.ceil(millis/1000.0);
        int min=(int)time/60;
        int sec=(int)time%60;
        String min2=min<10?"0"+min:String.valueOf(min);
        String sec2=sec<10?"0"+sec:String.valueOf(sec);
        return min2+":"+sec2;
    }

    public static String formatPhone(String phone){
        if(phone==null || phone.length()==0) return phone;
        // Drops the first character and groups the rest as 3-3-2-rest behind "+7", so
        // "81234567890" gives "+7 (123) 456-78-90". Input shorter than 9 characters throws
        // StringIndexOutOfBoundsException.
        phone="+7 ("+phone.substring(1,4)+") "+phone.substring(4,7)+"-"+phone.substring(7,9)+"-"+phone.substring(9,phone.length());
        return phone;
    }

    public static String withIntegerPlaceholder(String value) {
        // Turns a "{0}" placeholder into a String.format argument for one integer.
        return value.replace("{0}", "%1$d");
    }

    public static String withGroupedPlaceholder(String value) {
        // The comma flag adds the locale's grouping separator, so 12500 shows as "12,500" in an
        // English locale.
        return value.replace("{0}", "%1$,d");
    }

    /**
     * The price pattern of a tariff or route estimate, e.g. "{0} ₸", with grouped thousands.
     */
    public static String formatPattern(String value) {
        return withGroupedPlaceholder(value);
    }

    public static String formatRatePattern(String value) {
        return withGroupedPlaceholder(value);
    }

    public static String formatMinutesSeconds(String time){
        // Expects "minutes:seconds"; a missing colon or a non-numeric part throws.
        String[] words = time.split(":");
        int min = Integer.parseInt(words[0]);
        int sec = Integer.parseInt(words[1]);
        // Minutes of 0 show only the seconds through R.string.сек; 1–59 minutes show only the
        // minutes, dropping the seconds.
        if (min==0 && sec==0){
            time = String.format(ValtavanApplication.getContext().getString(R.string.сек), sec);
        }else if (min==0 && sec>0){
            time = String.format(ValtavanApplication.getContext().getString(R.string.сек), sec);
        }else if (min>0 && sec>0 && min<60){
            time = String.format(ValtavanApplication.getContext().getString(R.string.мин), min);
        }else if (min>0 && min<60){
            time = String.format(ValtavanApplication.getContext().getString(R.string.мин), min);
        }else {
            // At 60 minutes or more the value splits into hours and remaining minutes, so "125:30"
            // passes 2 and 5 to R.string.час_мин.
            int hour = min / 60;
            min = min % 60;
            time = String.format(ValtavanApplication.getContext().getString(R.string.час_мин), hour, min);
        }
        return time;
    }

    public static String formatPhoneDigits(String phone){
        // Keeps the first two characters as the prefix, so "+71234567890" gives "+7 (123)
        // 456-78-90"; fewer than 10 characters throw.
        return phone.substring(0,2)+" ("+phone.substring(2,5)+") "+phone.substring(5,8)+"-"+phone.substring(8,10)+"-"+phone.substring(10,phone.length());
    }


}
