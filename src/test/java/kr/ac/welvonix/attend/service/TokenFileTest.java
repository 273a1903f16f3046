/*
 * Exercises FileStorage's token file through its asynchronous callbacks: save a value, check that
 * the file holds only hex text, read the value back, log out, and check that the file is gone and
 * a new read yields no value. Result records whichever callback arrives, and await polls until one
 * has.
 */
package kr.ac.welvonix.attend.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import app.network.FileStorage;
import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.vo.OnStatusListener;

/** token.dat as the login flow writes it (FileWriteTask), the intro reads it (FileReadTask) and logout deletes it. */
public class TokenFileTest extends AppTestBase {

	/**
	 * Sets done on every callback, including cancel, so await finishes whatever the outcome and
	 * the test judges value and error afterwards.
	 */
	static final class Result implements OnStatusListener<String> {
		String value;
		Exception error;
		boolean done;

		public void onReceived(String v) { value = v; done = true; }
		public void onFailed(Exception e) { error = e; done = true; }
		public void onCancelled() { done = true; }
	}

	private Result await(Result r) {
		runUntil("the file task", () -> r.done);
		return r;
	}

	@Test
	public void tokenIsStoredEncryptedReadBackAndDeletedOnLogout() throws Exception {
		FileStorage storage = ((SCampusApplication) app).getFileStorage();
		Result saved = new Result();
		storage.saveToken("STUDENT1", saved);
		// await returns only after the save has reported.
		assertNull(await(saved).error);
		File file = new File(FileStorage.getTokenFilePath(app));
		String stored = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Passing stored as the message shows the file content if the match fails. At least 32 hex
		// characters means the plain "STUDENT1" is not what was written.
		assertTrue(stored, stored.matches("[0-9a-fA-F]{32,}"));

		Result read = new Result();
		storage.readToken(read);
		assertEquals("STUDENT1", await(read).value);

		Result out = new Result();
		storage.logout(out);
		await(out);
		assertFalse(file.exists());
		Result gone = new Result();
		storage.readToken(gone);
		// After logout the read must report no value. Either a null delivery or a cancel satisfies
		// this, since both leave value null.
		assertNull(await(gone).value);
	}
}
