/*
 * Checks Util's file, storage and stream helpers under Robolectric, using a JUnit temporary folder
 * for file trees and shadowed external storage for the app root. APP_ROOT is cleared before each
 * test, so each test's getAppRoot result follows the storage state that test sets up rather than a
 * value left by another test.
 */
package org.zaltarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Files, storage and streams. */
@RunWith(RobolectricTestRunner.class)
public class UtilIoTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(Util.class, "APP_ROOT", null);
	}

	@Test
	public void createDirsAndDeleteTrees() throws Exception {
		// createFileDir with true creates only the parent folders and leaves the file absent; with
		// false the path itself becomes a directory.
		File file = new File(mTmp.getRoot(), "a/b/f.txt");
		Util.createFileDir(file, true);
		assertTrue(file.getParentFile().isDirectory());
		assertFalse(file.exists());
		File dir = new File(mTmp.getRoot(), "c/d");
		Util.createFileDir(dir, false);
		assertTrue(dir.isDirectory());

		// delete with true empties a but keeps it, and leaves an already empty folder in place;
		// with false the whole tree, nested e/g.txt included, is removed.
		assertTrue(file.createNewFile());
		File tree = new File(mTmp.getRoot(), "a");
		Util.delete(tree, true);
		assertTrue(tree.isDirectory());
		assertEquals(0, tree.list().length);
		Util.delete(dir, true);
		assertTrue("an empty folder stays when childOnly", dir.isDirectory());
		assertTrue(new File(tree, "e/g.txt").mkdirs());
		Util.delete(tree, false);
		assertFalse(tree.exists());
	}

	@Test
	public void sizeUnits() {
		// size changes unit at 1024: 1023 stays bytes, 1536 shows as 1KB with no fraction, and
		// 1536*1024 shows as 1.5MB.
		assertEquals("1023B", Util.size(1023));
		assertEquals("1KB", Util.size(1536));
		assertEquals("1.5MB", Util.size(1536 * 1024));
	}

	@Test
	public void storageOnSdCard() {
		// With the card mounted the root is binco under external storage and the folder is
		// created; available space is the available block count, 10 here, the last argument rather
		// than the free count of 20, times BLOCK_SIZE.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(Util.isSDCardReady());
		File external = Environment.getExternalStorageDirectory();
		assertEquals(external.getAbsolutePath() + "/binco/", Util.getAppRoot());
		assertTrue(new File(external, "binco").isDirectory());
		ShadowStatFs.registerStats(external, 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, Util.getAvailableStorage());
	}

	@Test
	public void appRootWithoutSdCardIsLogged() {
		// Unmounted storage makes the root fall back to the data directory, and the first log
		// entry under tag Util records that root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(Util.isSDCardReady());
		String root = Environment.getDataDirectory().getAbsolutePath() + "/";
		assertEquals(root, Util.getAppRoot());
		assertEquals("app root:" + root, ShadowLog.getLogsForTag("Util").get(0).msg);
	}

	@Test
	public void streams() throws Exception {
		// The 1023 ASCII bytes put the first three-byte character across offset 1024, so copying
		// in chunks of that size would split it mid-character; the output must still match the
		// source both as bytes and as decoded text.
		String text = "a".repeat(1023) + "中文" + "b".repeat(9000);
		byte[] bytes = text.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Util.inputStreamToOutputStream(new ByteArrayInputStream(bytes), out);
		assertArrayEquals(bytes, out.toByteArray());
		assertEquals(text, Util.inputStreamToString(new ByteArrayInputStream(bytes), "UTF-8"));
	}
}
