/*
 * Checks the util rules the jobs rest on: how Times sorts a moment into the states 0 to 4 by the
 * edges of today, this Monday-to-Sunday week and this month, and the weekday and lunar text from
 * Lunar and LunarCalender. It also checks both MD5 signs of SignForInster against a hash built
 * here by hand, and the map-to-XML round trip of XmlUtil. The time test builds each edge from the
 * current clock, so every expected value is worked out from whichever edge comes first on the day
 * the test runs.
 */
package com.tx.event;

import com.tx.event.util.Lunar;
import com.tx.event.util.LunarCalender;
import com.tx.event.util.Times;
import com.tx.event.util.XmlUtil;
import com.tx.event.util.sin.SignForInster;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The util rules the jobs rest on: time groups, weekdays, lunar dates, signs and the WeChat Pay XML. */
public class UtilTest {

    /**
     * Works on a clone, so the base Calendar is left as it was; at(first, 400) is 400 days past
     * the first of next month.
     */
    private static long at(Calendar base, int addDays) {
        Calendar c = (Calendar) base.clone();
        c.add(Calendar.DAY_OF_MONTH, addDays);
        return c.getTimeInMillis();
    }

    @Test
    public void timeStateGroupsByTodayWeekAndMonthEdges() {
        // Any moment before now is obsolete; a minute ahead is not.
        assertTrue(Times.isObsolete(System.currentTimeMillis() - 1000));
        assertFalse(Times.isObsolete(System.currentTimeMillis() + 60000));
        // State 0 is a moment already past.
        assertEquals(0, Times.istimestate(System.currentTimeMillis() - 1000));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Midnight at the start of tomorrow; its last millisecond before, at 187, is still today
        // and so state 1.
        long endOfToday = tomorrow.getTimeInMillis();
        assertEquals(1, Times.istimestate(endOfToday - 1));

        // The week runs Monday to Sunday: it ends when the next Monday begins.
        Calendar monday = (Calendar) tomorrow.clone();
        // Walks from tomorrow's midnight to the next Monday. If tomorrow is a Monday the loop does
        // not run, nextWeek equals endOfToday, and the moment before it counts as today, state 1.
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, 1);
        }
        long nextWeek = monday.getTimeInMillis();
        assertEquals(nextWeek == endOfToday ? 1 : 2, Times.istimestate(nextWeek - 1));

        Calendar first = (Calendar) tomorrow.clone();
        first.add(Calendar.DAY_OF_MONTH, -1);
        // Steps back to today before setting day 1. Example: on 31 January, tomorrow is 1
        // February; minus a day gives 31 January, day 1 gives 1 January, and plus a month gives 1
        // February. Without the step back the result would be 1 March.
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, 1);
        long nextMonth = first.getTimeInMillis();
        // The start of next week is state 3 while it falls inside this month, and 4 once it
        // reaches the next month.
        assertEquals(nextWeek < nextMonth ? 3 : 4, Times.istimestate(nextWeek));
        long lastDay = nextMonth - 1;
        // The last millisecond of the month takes the state of the first edge it lies before:
        // today 1, this week 2, otherwise 3.
        assertEquals(lastDay < endOfToday ? 1 : lastDay < nextWeek ? 2 : 3, Times.istimestate(lastDay));
        assertEquals(4, Times.istimestate(nextMonth));
        assertEquals(4, Times.istimestate(at(first, 400)));
    }

    @Test
    public void lunarweekOfTheNextDayMatchesTheWeekdayAtAMonthEndAndInJanuary() {
        Calendar day = Calendar.getInstance();
        day.clear();
        // clear() first zeroes the time fields, so only the date is set.
        day.set(2026, Calendar.DECEMBER, 17);
        assertEquals("星期四", Lunar.getWeek(day));
        // Callers pass the day plus one: 2026-12-17 -> "18".
        assertEquals("星期四", Lunar.getLunarweek("2026", "12", "18"));
        assertEquals("星期一", Lunar.getLunarweek("2100", "3", "2"));   // 2100-03-01, 2100 not a leap year
        // Day 32 of December is accepted and rolls back to 31 December.
        assertEquals("星期四", Lunar.getLunarweek("2026", "12", "32"));  // 2026-12-31, a month end
        assertEquals("星期五", Lunar.getLunarweek("2027", "1", "2"));    // 2027-01-01, January as month 13
    }

    @Test
    public void lunarCalenderGivesTheLunarMonthAndDay() {
        assertEquals("冬月初九", new LunarCalender(2026, 12, 17).getChinese());
        assertEquals("正月初一", new LunarCalender(2026, 2, 17).getChinese());
    }

    /**
     * BigInteger with signum 1 reads the digest as positive, and %032x puts back the leading zeros
     * that toString would drop.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void serverSignLeavesOutNullsAndSignAndKeepsEmpties() throws Exception {
        // Insertion order is deliberately unsorted, so a match proves signForInspiry sorts the
        // keys itself.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("phone", "13800138000");
        fields.put("email", null);
        fields.put("content", "");
        fields.put("sign", "old");
        fields.put("equipmentID", "设备1");
        // The null email and the sign field are left out, the empty content stays as content=,
        // keys run alphabetically, and key= comes last.
        String expected = md5("content=&equipmentID=设备1&phone=13800138000&key=YOUR_APP_SIGN_KEY");
        assertEquals(expected, SignForInster.signForInspiry(fields));

    }

    @Test
    public void paySignLeavesOutEmptiesAndIsUpperCase() throws Exception {
        // A TreeMap hands over sorted keys; unlike the server sign, the empty attach is dropped
        // here along with the null and the sign.
        Map<String, String> order = new TreeMap<String, String>();
        order.put("total_fee", "1");
        order.put("appid", "YOUR_WECHAT_APP_ID");
        order.put("spbill_create_ip", null);
        order.put("attach", "");
        order.put("sign", "old");
        String sign = SignForInster.signForInspirys(order);
        assertEquals(md5("appid=YOUR_WECHAT_APP_ID&total_fee=1&key=YOUR_MCH_KEY").toUpperCase(), sign);
        // 32 upper-case hex digits, so a digest with leading zeros is still padded.
        assertTrue(sign.matches("[0-9A-F]{32}"));
    }

    @Test
    public void xmlRoundTripLeavesOutNullsAndReadsCdata() {
        Map<String, String> order = new TreeMap<String, String>();
        order.put("body", "不错过打赏");
        order.put("notify_url", "https://pay.example/WxpayAPI/example/notify.php");
        order.put("spbill_create_ip", null);
        // mapToXml skips the null entry; once that entry is removed, parsing gives back an equal
        // map, Chinese text and URL included.
        String xml = XmlUtil.mapToXml(order);
        assertFalse(xml, xml.contains("spbill_create_ip"));
        order.remove("spbill_create_ip");
        assertEquals(order, XmlUtil.doXMLParse(xml));

        // The CDATA wrapper is stripped, a plain value is read as is, and the newline between
        // elements adds no entry, so the size is 2.
        Map<String, String> reply = XmlUtil.doXMLParse(
                "<xml><return_code><![CDATA[SUCCESS]]></return_code>\n<prepay_id>wx1</prepay_id></xml>");
        assertEquals("SUCCESS", reply.get("return_code"));
        assertEquals("wx1", reply.get("prepay_id"));
        assertEquals(2, reply.size());
    }
}
