package app.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Order times in the driver's order screens: only today's lose their date. */
public class TextFormatterTest {

    @Test
    public void aTimeOnTodaysDayNumberOfAnotherYearKeepsItsDate() {
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        String time = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(yearAgo.getTime());
        assertEquals(time, TextFormatter.formatTodayTime(time));
    }
}
