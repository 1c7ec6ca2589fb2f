/*
 * Tests the message log screen reached from settings. log() seeds messages straight into
 * MessageManager, giving content and detail keys that the screen shows as readable text and a time
 * as an epoch-milliseconds string. One test covers order, expanding a row, deleting one message,
 * clearing all after a confirmation, and the empty state. The other checks the row cap when a lock
 * command adds one more message.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	/** 2023-11-14 22:13:20 UTC and on, a minute apart */
	private static final long T0 = 1700000000000L;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.startServers();
		Rig.user("Car A");
		main = Rig.main().get();
	}

	/**
	 * The time is stored as the decimal string of the milliseconds, the same form that the last
	 * test compares against.
	 */
	private static void log(String content, String detail, long time) {
		Message msg = new Message();
		msg.setContent(content);
		msg.setDetail(detail);
		msg.setTime(time + "");
		msg.setExpanded(0);
		MessageManager.getInstance().addOneMessage(msg);
	}

	private MessageActivity openLog() {
		SettingActivity settings = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class).get();
		return Rig.open(settings, R.id.layout_message, MessageActivity.class).get();
	}

	/**
	 * This has the same visible-row offset as a plain list, so the index is an adapter position.
	 */
	private static View row(MessageActivity log, int i) {
		ListView list = (ListView) log.findViewById(R.id.message_listview);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsNewestFirstExpandsDeletesAndEmpties() {
		// The three messages are a minute apart, so the newest one, at T0 + 120000, must come
		// first in the list.
		log("set_lock_car", "lock_fail", T0);
		log("set_open_lock", "unlock_fail", T0 + 60000);
		log("car_status", "car_situation_check_fail", T0 + 120000);
		MessageActivity log = openLog();
		ListView list = (ListView) log.findViewById(R.id.message_listview);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Car status check", text(row(log, 0), R.id.message_content_item));
		assertEquals("Unlock car", text(row(log, 1), R.id.message_content_item));
		assertEquals("Lock car", text(row(log, 2), R.id.message_content_item));
		// The expected time is built with the same formatter in the default time zone, so the
		// check does not depend on where the test runs.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(T0)),
				text(row(log, 2), R.id.message_time_item));

		// 点一行展开：详情和删除按钮
		row(log, 2).findViewById(R.id.message_content).performClick();
		Host.idle(10);
		View detail = row(log, 2).findViewById(R.id.message_detail_item);
		assertEquals(View.VISIBLE, detail.getVisibility());
		// The expanded detail is the date in yyyy-MM-dd form, a space, and then the text that the
		// detail key maps to.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(T0)) + " Locking failed",
				text(row(log, 2), R.id.message_detail_item));
		// Only the expanded row shows its delete button, and the other rows keep theirs hidden.
		assertEquals(View.GONE, row(log, 0).findViewById(R.id.message_delete_btn).getVisibility());
		row(log, 2).findViewById(R.id.message_delete_btn).performClick();
		Host.idle(10);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, MessageManager.getInstance().getAllMessage().size());
		// After the oldest row is deleted, the two rows left keep their newest-first order.
		assertEquals("Unlock car", text(row(log, 1), R.id.message_content_item));

		// 清空：先确认
		log.findViewById(R.id.base_righttopbtn).performClick();
		assertEquals("Delete all messages?", Rig.dialogMessage());
		Rig.clickDialog(R.id.customdialog_positive);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, MessageManager.getInstance().getAllMessage().size());
		// Once the log is empty, the clear button in the top bar is hidden.
		assertEquals(View.INVISIBLE, log.findViewById(R.id.base_righttopbtn).getVisibility());
		log.finish();

		// 空日志：没有行，也没有“清空”
		MessageActivity empty = openLog();
		// An empty log sets no adapter at all, so the list's adapter is null rather than one with
		// a count of zero.
		assertEquals(null, ((ListView) empty.findViewById(R.id.message_listview)).getAdapter());
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.base_righttopbtn).getVisibility());
	}

	@Test
	public void keepsAtMost99RowsDroppingTheOldest() {
		// This fills the log to 99 messages, at T0 through T0 plus 98 minutes.
		for (int i = 0; i < 99; i++) {
			log("set_open_lock", "unlock_fail", T0 + i * 60000L);
		}
		SettingActivity settings = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class).get();
		// 锁车命令记一条新消息
		settings.findViewById(R.id.car_lock).performClick();
		Host.idle(100);
		MessageActivity log = Rig.open(settings, R.id.layout_message, MessageActivity.class).get();
		ListView list = (ListView) log.findViewById(R.id.message_listview);
		assertEquals(99, list.getAdapter().getCount());
		assertEquals("Lock car", text(row(log, 0), R.id.message_content_item));
		// Index 98 is the last of the 99 rows, which is now the message at T0 + 60000.
		Message oldest = (Message) list.getAdapter().getItem(98);
		assertEquals(T0 + 60000L + "", oldest.getTime());
	}
}
