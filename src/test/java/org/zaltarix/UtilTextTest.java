/*
 * Checks Util's text helpers: URL building, query and SQL escaping, URL-to-path mapping, joins and
 * checks, version comparison, random ranges and id generation. setServer stores the server and API
 * path that normalizeUrl and apiUrl read, so it is called before them. The last test calls
 * uniqueId from four threads and checks that no id repeats.
 */
package org.zaltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** URLs, query strings, SQL text, file paths from URLs, text helpers, versions and numbers. */
@RunWith(RobolectricTestRunner.class)
public class UtilTextTest {
	@Test
	public void serverAndApiUrls() {
		// normalizeUrl prefixes the server to relative paths with or without a leading slash,
		// leaves a URL with any scheme unchanged, and returns empty for empty.
		Util.setServer("https://api.test", null);
		assertEquals("https://api.test/a/b.html", Util.normalizeUrl("a/b.html"));
		assertEquals("https://api.test/a/b.html", Util.normalizeUrl("/a/b.html"));
		assertEquals("ftp://other/x", Util.normalizeUrl("ftp://other/x"));
		assertEquals("", Util.normalizeUrl(""));
		// apiUrl builds from the API path alone, without the server; an empty extra is dropped and
		// a non-empty one is appended after &.
		Util.setServer("https://api.test", "/api.php");
		assertEquals("/api.php?act=user&api=list", Util.apiUrl("user", "list"));
		assertEquals("/api.php?act=user&api=list", Util.apiUrl("user", "list", ""));
		assertEquals("/api.php?act=user&api=list&page=2", Util.apiUrl("user", "list", "page=2"));
	}

	@Test
	public void queryStrings() throws Exception {
		// LinkedHashMap fixes the key order; values are form-encoded (space to +, & to %26), null
		// becomes empty, and appendQueryParams joins with ? or & depending on whether the URL
		// already has a query.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("q", "a b&c");
		params.put("k", null);
		assertEquals("q=a+b%26c&k=", Util.toQueryString(params));
		assertEquals("/s?q=a+b%26c&k=", Util.appendQueryParams("/s", params));
		assertEquals("/s?x=1&q=a+b%26c&k=", Util.appendQueryParams("/s?x=1", params));
		assertEquals("/s", Util.appendQueryParams("/s", ""));
		// Each ? in the first element is replaced in turn by the next element, encoded, so the
		// slash becomes %2F and the Chinese character its UTF-8 percent form.
		assertEquals("/u/a+b%2Fc/%E4%B8%AD", Util.fillUrlParams(new Object[] { "/u/?/?", "a b/c", "中" }));
	}

	@Test
	public void sqlText() {
		// toSql doubles single quotes only; backslash, double quote and newline pass through
		// unchanged.
		assertEquals("it''s a \\ \"q\"\n", Util.toSql("it's a \\ \"q\"\n"));
		assertEquals("select * from t where a='x''y' and b=''",
				Util.fillSqlParams("select * from t where a='?' and b='?'", new Object[] { "x'y", null }));
		// Fewer values than ? marks throws ArrayIndexOutOfBoundsException; the case above shows a
		// null value fills as empty.
		try {
			Util.fillSqlParams("a=? and b=?", new Object[] { 1 });
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void filePathFromUrl() {
		// Dots inside path segments become slashes, a colon becomes an underscore, and the query
		// pairs go before the file name as _x_1_y_2_; null gives empty.
		assertEquals("host.com/a/b/c/_x_1_y_2_f.png", Util.convertFilePathFromUrl("http://host.com/a.b/c/f.png?x=1&y=2"));
		assertEquals("host.com/a/b/c_8/", Util.convertFilePathFromUrl("http://host.com/a.b/c:8/"));
		assertEquals("", Util.convertFilePathFromUrl(null));
	}

	@Test
	public void textHelpers() {
		// null elements print as null and a null array gives empty; isEmpty treats a single space
		// as not empty.
		assertEquals("1,b,null", Util.arrayJoin(new Object[] { 1, "b", null }, ","));
		assertEquals("", Util.arrayJoin(null, ","));
		assertTrue(Util.isEmpty(null));
		assertTrue(Util.isEmpty(""));
		assertFalse(Util.isEmpty(" "));
		assertTrue(Util.isNumberic("0123"));
		assertFalse(Util.isNumberic("12a"));
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("a", 1);
		map.put("b", null);
		// mapTrace puts each entry on its own line between braces; toUnicode turns each non-ASCII
		// character into a backslash-u escape with four lowercase hex digits.
		assertEquals("{\na=1\nb=null\n}", Util.mapTrace(map));
		assertEquals("a\\u4e2d\\u6587\\u00e9", Util.toUnicode("a中文é"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Util.currentDateLogString());
	}

	@Test
	public void compareVersion() {
		// Segments compare as numbers, so 1.10 ranks above 1.9, and a version with an extra
		// trailing 0 still ranks above its shorter form.
		assertEquals(1, Util.compareVersion("1.10", "1.9"));
		assertEquals(-1, Util.compareVersion("1.2.3", "1.3"));
		assertEquals(0, Util.compareVersion("2.0.1", "2.0.1"));
		assertEquals(1, Util.compareVersion("1.2.0", "1.2"));
	}

	@Test
	public void randomGivesEachValueFromMinToMaxEqually() {
		int[] counts = new int[3];
		for (int i = 0; i < 60000; i++) {
			counts[Util.random(5, 7) - 5]++;
		}
		for (int count : counts) {
			assertTrue(count + " of 60000", Math.abs(count - 20000) < 1500);
		}
	}

	@Test
	public void uniqueIdIsUniqueAcrossThreads() throws Exception {
		// Four threads take 200000 ids each with no locking in the test; 800000 distinct values
		// means no two calls returned the same id.
		final int[][] ids = new int[4][200000];
		Thread[] threads = new Thread[ids.length];
		for (int t = 0; t < threads.length; t++) {
			final int[] mine = ids[t];
			threads[t] = new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < mine.length; i++) {
						mine[i] = Util.uniqueId();
					}
				}
			});
			threads[t].start();
		}
		Set<Integer> seen = new HashSet<Integer>();
		for (int t = 0; t < threads.length; t++) {
			threads[t].join();
			for (int id : ids[t]) {
				seen.add(id);
			}
		}
		assertEquals(800000, seen.size());
	}
}
