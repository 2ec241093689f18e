/*
 * Checks three transfer rules in the util classes. HttpRequester reports failure both when nothing
 * answers and on an error status, and in the error case it keeps the error body out of the target
 * file. FileUtils.unzip rejects an entry whose path leaves the target folder.
 * ProgressRandomAccessFile reports throttled, rising percentages only while it knows the total
 * length.
 */
package com.ixrevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class TransferRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void requesterFailsWhenServerIsDownAndKeepsErrorPagesOutOfFiles() throws Exception {
		HttpRequester down = new HttpRequester("http://app.ixrevia.com/v3/notify.asp", "POST");
		// AppServer has not started yet, so nothing answers on that host: execute returns false
		// and no body is kept.
		assertFalse(down.execute(null, null, null));
		assertNull(down.getResponseBody());

		AppServer server = AppServer.start();
		try {
			File target = tmp.newFile("update.zip");
			ProgressRandomAccessFile file = new ProgressRandomAccessFile(target.getPath(), "rw", 0L);
			HttpRequester missing = new HttpRequester("http://app.ixrevia.com/v3/missing.zip", "GET");
			// AppServer has no context for /v3/missing.zip and answers 404, so execute fails and
			// the file stays empty, while the error page is kept as the response body.
			assertFalse(missing.execute(null, null, file));
			file.close();
			assertEquals(0, target.length());
			assertTrue(missing.getResponseBody().contains("404"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unzipRefusesAnEntryOutsideItsFolder() throws Exception {
		File zip = tmp.newFile("evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The ../ prefix would place the file in the temporary root, beside the unpack folder
			// rather than inside it.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write(1);
			out.closeEntry();
		}
		File dir = new File(tmp.getRoot(), "unpacked");
		try {
			FileUtils.unzip(zip.getPath(), dir.getPath());
			fail("unzipped an entry outside its folder");
		} catch (IOException expected) {
			// unzip must throw IOException before it writes the escaped file.
			assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		}
	}

	@Test
	public void progressReportsRisingPercentagesOfAKnownLength() throws Exception {
		final List<Integer> reported = new ArrayList<Integer>();
		ProgressRandomAccessFile file = new ProgressRandomAccessFile(tmp.newFile("p").getPath(), "rw", 1000L);
		file.setListener(new ProgressListener() {
			public void onProgress(int percent) {
				reported.add(percent);
			}
		});
		// Worked numbers: writing 250 of 1000 bytes reports 25. The next 250 bring the total to
		// 500 within 200 ms and are dropped. After 250 ms the next 500 reach 1000 and report 100.
		// Once the total length is -1, the last write reports nothing.
		file.write(new byte[250], 0, 250);
		file.write(new byte[250], 0, 250); // within 200 ms of the last report: not reported
		Thread.sleep(250);
		file.write(new byte[500], 0, 500);
		file.setTotalLength(-1); // unknown length: nothing reported
		Thread.sleep(250);
		file.write(new byte[10], 0, 10);
		file.close();
		assertEquals(List.of(25, 100), reported);
	}
}
