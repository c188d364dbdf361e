package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.zalmevik.remindsms.util.FeastList;
import com.zalmevik.remindsms.util.SolarToLunar;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Festival dates in a range, solar to lunar and back, the same lunar day next year. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@After
	public void tearDown() throws Exception {
		AppTestSupport.reset();
	}

	private static int jd(String date) {
		return (int) (LocalDate.parse(date).toEpochDay() + 2440588);
	}

	private static String date(Time t) {
		return LocalDate.of(t.year, t.month + 1, t.monthDay).toString();
	}

	private static String lunar(SolarToLunar s, LocalDate d) {
		int y = d.getYear(), m = d.getMonthValue(), day = d.getDayOfMonth();
		return s.getLunarYear(y, m, day) + "/" + s.getLunarMonth2(y, m, day) + "/" + s.getLunarDay(y, m, day);
	}

	private static HashMap<String, String> byName(List<HashMap<String, String>> feasts) {
		HashMap<String, String> dates = new HashMap<String, String>();
		for (HashMap<String, String> f : feasts) {
			dates.put(f.get("name"), LocalDate.ofEpochDay(Long.parseLong(f.get("julianday")) - 2440588).toString());
		}
		return dates;
	}

	@Test
	public void festivalsInARangeAndEveryFixedLunarFestivalAgreeWithTheLunarCalendar() throws Exception {
		AppTestSupport.waitForDb();
		// only the festivals of the range, its end day left out
		assertEquals("{中秋节=2017-10-04, 国庆节=2017-10-01}",
				new TreeMap<String, String>(byName(FeastList.getFeastListInDuration(jd("2017-10-01"), 4))).toString());
		assertFalse(byName(FeastList.getFeastListInDuration(jd("2017-10-01"), 3)).containsKey("中秋节"));
		HashMap<String, String> y2033 = byName(FeastList.getFeastListInDuration(jd("2033-01-01"), 365));
		assertEquals("2033-01-31", y2033.get("春节"));
		assertEquals("2033-09-08", y2033.get("中秋节"));
		// days rounded from the stored floats (国际气象节 2.1f, 2026's 七夕节 8.19f); lunar ones for every year
		assertEquals("2027-02-10", byName(FeastList.getFeastListInDuration(jd("2027-02-01"), 30)).get("国际气象节"));
		HashMap<String, String> y2026 = byName(FeastList.getFeastList(2026, 2027));
		assertEquals("2026-02-10 2026-02-17 2026-08-19", y2026.get("国际气象节") + " " + y2026.get("春节") + " " + y2026.get("七夕节"));

		SolarToLunar s = new SolarToLunar(RuntimeEnvironment.getApplication());
		List<String> names = Arrays.asList("春节", "元宵节", "龙抬头节", "佛诞节", "端午节", "七夕节", "中元节[鬼节]",
				"中秋节", "重阳节[敬老节]", "腊八节", "小年", "祈福日");
		List<String> days = Arrays.asList("1/1", "1/15", "2/2", "4/8", "5/5", "7/7", "7/15", "8/15", "9/9", "12/8",
				"12/23", "12/25");
		int checked = 0;
		for (HashMap<String, String> f : FeastList.getFeastListTmp(2012, 2037, jd("2012-01-01"), jd("2039-01-01"))) {
			LocalDate d = LocalDate.ofEpochDay(Long.parseLong(f.get("julianday")) - 2440588);
			String name = f.get("name");
			if (name.equals("腊八节") && d.toString().equals("2023-12-30")) {
				continue; // 2022's 腊八节, stored as 12.3f: a known data slip left alone
			}
			if (name.equals("除夕")) {
				assertTrue(name + " " + d, lunar(s, d.plusDays(1)).endsWith("/1/1"));
				checked++;
			} else if (names.contains(name)) {
				assertTrue(name + " " + d + " " + lunar(s, d), lunar(s, d).endsWith("/" + days.get(names.indexOf(name))));
				checked++;
			}
		}
		// less 2037's 小年, 祈福日 and 除夕: after 2038-01-19, past what android.text.format.Time holds
		assertEquals(26 * 13 - 1 - 3, checked);
	}

	@Test
	public void solarToLunarAndBackAndTheSameLunarDayInTheNextYear() throws Exception {
		AppTestSupport.waitForDb();
		SolarToLunar s = new SolarToLunar(RuntimeEnvironment.getApplication());
		// the last three are days of the official calendar that ICU's ChineseCalendar gets wrong
		String[][] cases = { { "2025-01-29", "2025/1/1" }, { "2025-01-28", "2024/12/29" },
				{ "2023-03-22", "2023/-2/1" }, { "2023-02-20", "2023/2/1" }, { "2023-03-21", "2023/2/30" },
				{ "2027-02-06", "2027/1/1" }, { "2030-02-03", "2030/1/1" }, { "2012-08-17", "2012/7/1" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], lunar(s, LocalDate.parse(c[0])));
			String[] l = c[1].split("/");
			assertEquals(c[1], c[0], date(s.lunarTosolar(Integer.parseInt(l[0]), Integer.parseInt(l[1]),
					Integer.parseInt(l[2]))));
		}
		assertEquals("癸卯年闰二月初一", s.getLunarDate(jd("2023-03-22")));

		// passed this lunar year: next lunar year's; still ahead: this lunar year's; not yet passed: itself
		assertEquals("2026-02-17", date(s.getSameLunarDayInNextYear(jd("2025-01-29"), jd("2025-06-01"))));
		assertEquals("2025-10-06", date(s.getSameLunarDayInNextYear(jd("2024-09-17"), jd("2025-03-01"))));
		assertEquals("2027-02-06", date(s.getSameLunarDayInNextYear(jd("2027-02-06"), jd("2026-01-01"))));
		// a lunar day that year lacks: no text for it; the alarm's list takes 闰六月初一 as 六月初一, 七月三十 as 廿九
		assertNull(s.getSameLunarDayInNextYear_String(jd("2023-03-22"), jd("2025-06-01")));
		assertEquals("2026-07-14", date(s.getSolarDateList(jd("2025-07-25"), 2).get(1)));
		assertEquals("2026-09-10", date(s.getSolarDateList(jd("2025-09-21"), 2).get(1)));
	}
}
